/*
 * Collects the Wi-Fi password for the network chosen during setup, checks its length against that
 * network's security type, and hands it on. The wizard data picks one of three save paths. BLE
 * mode stores the key in the security map and unwinds to an earlier screen, while the FLAG_DA path
 * and the profile path open WifiConnectingFragment, carrying the password in the auth map or in
 * the profile. The ssid, both maps and the profile are only read in this class, so they must be
 * set on the instance before it is shown.
 */
package com.solsalix.unify.fragment.setup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarano.framework.profile.CameraType;
import com.drarano.framework.profile.DeviceInfo;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.omna.R;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.setup2.SetupConfig;

import java.util.HashMap;

public final class WifiPasswordFragment extends ViewReadyFragment {
    public final String title = "WiFiPassword";
    String ssid;
    SetupConfig wizardData;
    DeviceInfo wifiProfile;
    /**
     * securityParams holds BLE-mode settings under security and key; authParams holds FLAG_DA
     * settings under auth and passphrase.
     */
    HashMap<String, Object> securityParams, authParams;
    RelativeLayout enterPasswordLayout;
    LinearLayout passwordLayout;
    TextView enterPasswordText;
    EditText passwordInput;
    TextView hintText;
    Button saveButton;
    /**
     * Format-error dialog, built on the first failed check and reused after that.
     */
    CustomDialog infoDialog;
    DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public final void onDebouncedClick(View v) {
            // Hides the soft keyboard from whichever view has focus, if any, before the entry is
            // checked.
            if (v.getId() == R.id.btnSave) {
                final String password = passwordInput.getText().toString();
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                passwordInput.clearFocus();
                boolean verified = false;
                String input = passwordInput.getText().toString();
                // Branch order matters: account label first, then FLAG_DA, then the ALPHA device
                // type, then the profile's security name. Saving below uses the same order, so the
                // rule that was checked always matches where the password is stored.
                if (wizardData.label.equalsIgnoreCase(SetupConfig.bleMode)) {
                    // security is a string code: 1 or 2 is checked as WEP, 3 or 4 as WPA, and 0 as
                    // open. Any other code leaves verified false and shows the error. The map must
                    // hold a String here or this throws.
                    final String security = (String) securityParams.get("security");
                    if (security.equalsIgnoreCase("1") || security.equalsIgnoreCase("2")) {
                        // Only the length is checked: 5 or 13 characters, or 10 or 26, the WEP key
                        // sizes. A 12-character entry fails.
                        verified = input.length() == 5 || input.length() == 10 ||
                                input.length() == 13 || input.length() == 26;
                    } else if (security.equalsIgnoreCase("3") || security.equalsIgnoreCase("4")) {
                        // WPA passphrase range: 7 characters fail, 8 through 63 pass.
                        verified = input.length() >= 8 & input.length() <= 63;
                    } else if (security.equalsIgnoreCase("0")) {
                        verified = true;
                    }
                } else if ((wizardData.flags & SetupConfig.FLAG_DA) > 0) {
                    // auth is an Integer code: 1 or 2 is checked as WEP, 3, 4 or 5 as WPA, and 0
                    // as open; other codes fail.
                    final int auth = (Integer) authParams.get("auth");
                    if (auth == 1 || auth == 2) {
                        verified = input.length() == 5 || input.length() == 10 ||
                                input.length() == 13 || input.length() == 26;
                    } else if (auth == 3 || auth == 4 || auth == 5) {
                        verified = input.length() >= 8 & input.length() <= 63;
                    } else if (auth == 0) {
                        verified = true;
                    }
                } else if (wizardData.deviceType == CameraType.ALPHA) {
                    // For ALPHA devices, encryption 1 means WEP; every other value uses the 8 to
                    // 63 range.
                    if (wifiProfile.encryption.equalsIgnoreCase("1")) {
                        verified = input.length() == 5 || input.length() == 10 ||
                                input.length() == 13 || input.length() == 26;
                    } else {
                        verified = input.length() >= 8 & input.length() <= 63;
                    }
                } else if (wifiProfile.encryptionMode.equalsIgnoreCase("WEP")) {
                    verified = input.length() == 5 || input.length() == 10 ||
                            input.length() == 13 || input.length() == 26;
                } else {
                    verified = input.length() >= 8 & input.length() <= 63;
                }

                if (!verified) {
                    final String title = getString(R.string.format_error),
                            message = getString(R.string.format_error_message),
                            btnText = getString(R.string.pop_btn_ok);
                    if (infoDialog == null) {
                        infoDialog = ((BaseDialogActivity) getActivity()).createAlertDialog(
                                title, message, btnText, "", true, false, new CustomDialog.ClickListener() {
                            @Override
                            public void onViewClick(View v) {
                                // Only the top button closes the dialog.
                                if (v.getId() == R.id.buttonTop)
                                    infoDialog.dismiss();
                            }

                            @Override
                            public void onItemClick2(AdapterView<?> parent, int position) {

                            }
                        });
                    }
                    infoDialog.show();
                } else if (wizardData.label.equalsIgnoreCase(SetupConfig.bleMode)) {
                    securityParams.put("key", password);
                    putValue("id_ble_wifi_setting", securityParams);

                    if (callback != null) {
                        callback.onResult(WifiPasswordFragment.this, "changeWiFi");
                    }
                    if (wizardData.pending) {
                        popBackStackTo("DeviceConnecting");
                    } else {
                        popBackStackTo("DeviceProfile");
                    }
                } else if ((wizardData.flags & SetupConfig.FLAG_DA) > 0) {
                    authParams.put("passphrase", password);
                    final WifiConnectingFragment fragment = new WifiConnectingFragment();
                    fragment.connectRequested = true;
                    fragment.scanResult = authParams;
                    addFragmentWithAnim(fragment, "WifiConnecting",
                            R.anim.slide_right_in, R.anim.slide_right_out,
                            R.anim.slide_right_back_in, R.anim.slide_right_back_out);
                } else {
                    if (wifiProfile != null) {
                        wifiProfile.key = password;
                    }
                    final WifiConnectingFragment fragment = new WifiConnectingFragment();
                    fragment.connectRequested = true;
                    fragment.selectedNetwork = wifiProfile;
                    addFragmentWithAnim(fragment, "WifiConnecting",
                            R.anim.slide_right_in, R.anim.slide_right_out,
                            R.anim.slide_right_back_in, R.anim.slide_right_back_out);
                }
            }
        }
    };

    public WifiPasswordFragment() {
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_add_wifi_password;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super.onCreateView runs first; the lookups below read rootView, not the returned view.
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        try {
            enterPasswordLayout = (RelativeLayout) rootView.findViewById(R.id.layoutEnterPassword);
            passwordLayout = (LinearLayout) rootView.findViewById(R.id.layoutPassword);
            enterPasswordText = (TextView) rootView.findViewById(R.id.txtEnterPassword);
            passwordInput = (EditText) rootView.findViewById(R.id.txtPassword);
            hintText = (TextView) rootView.findViewById(R.id.txtHint);
            saveButton = (Button) rootView.findViewById(R.id.btnSave);
            saveButton.setOnClickListener(clickListener);

            // The wizard data chosen here decides which validation and save branch the Save button
            // takes.
            wizardData = (SetupConfig) getValue2("id_wizard_data");
            // Without an ssid, the title and hint keep their layout text.
            if (ssid != null) {
                final String text = getString(R.string.item_title_enter_pwd_net) + " " + ssid;
                enterPasswordText.setText(text);
                final String hint = String.format(getString(R.string.setup_enter_password_hint), ssid);
                hintText.setText(hint);
            }
            if (securityParams != null) {
                final String security = (String) securityParams.get("security");
                // Security code 0 is an open network, so both password rows are hidden; in BLE
                // mode an empty entry then passes validation.
                if (security.equalsIgnoreCase("0")) {
                    enterPasswordLayout.setVisibility(View.GONE);
                    passwordLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected final BottomBarConfig getBottomBarConfig() {
        return null;
    }

    /**
     * Empty hooks: Save is the only action this screen handles.
     */
    @Override
    protected final void onOkClick() {

    }

    @Override
    protected final void onLeftClick() {

    }

    @Override
    protected final void onRightClick() {

    }

    @Override
    protected final void onBottomLeftClick() {

    }

    @Override
    protected final void onBottomRightClick() {

    }
}
