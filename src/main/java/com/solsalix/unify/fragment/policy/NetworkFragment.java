/*
 * Edits a device's Wi-Fi access-point settings (name, password, on/off state, security mode and
 * cipher type), keeping the edited values in settings and the starting values in originalSettings.
 * onCreateView binds the widgets and posts a runnable that fills them from settings. Tapping the
 * security or cipher row opens a child list screen that edits the same settings object and calls
 * back here to refresh the label. A back press checks the password and, if anything differs from
 * originalSettings, sends one setting through deviceManager and waits for the reply.
 * onDeviceResponse then leaves the screen or shows an error, and deviceEventHub delivers those
 * replies while the fragment is registered with it.
 */
package com.solsalix.unify.fragment.policy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.drarano.framework.camera.control.CameraManager;
import com.drarano.framework.log.Logger;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.PlaybackState;
import com.drarano.solsalix.device.DeviceManager;
import com.drarano.solsalix.device.DeviceSession;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.policyevent.model.PolicyEventInfo;
import com.solsalix.unify.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;

import ui.custom.view.edittext.ClearableEditText;

public final class NetworkFragment extends ViewReadyFragment implements DeviceManager.DeviceListener {
    private static String TAG = "NetWorkFragment";
    TextView wifiName;
    TextView wifiPassword;
    ScrollView scrollView;
    LinearLayout securityLayout;
    LinearLayout cipherTypeLayout;
    TextView securityText;
    TextView cipherTypeText;
    Switch enableSwitch;
    LinearLayout apModeLayout;

    CustomDialog dialog;
    BaseFragment.ActionBarConfig titleBar;
    /**
     * Set from outside; when true, onCreateView and onResume add this fragment to deviceEventHub
     * so onDeviceResponse receives replies.
     */
    boolean needsRegister = false;
    NetworkCallback listener;
    CameraManager settingsStore;
    DeviceInfo deviceInfo;
    /**
     * Both must be assigned before the view is created. settings is changed in place by the
     * widgets and child screens, while originalSettings is only read as the baseline in
     * handleBackPressed.
     */
    PolicyEventInfo settings, originalSettings;
    /**
     * Only its deviceId is used, as the target of the setSetting request.
     */
    PlaybackState deviceCommands;
    /**
     * deviceManager sends the request, while deviceEventHub is the source that calls back into
     * onDeviceResponse.
     */
    DeviceSession deviceManager;
    DeviceManager deviceEventHub;

    @Override
    protected final BaseFragment.ActionBarConfig getActionBarConfig() {
        if (titleBar == null)
            titleBar = new BaseFragment.ActionBarConfig();
        titleBar.titleColor = getResources().getColor(R.color.white);
        titleBar.backgroundColor = DeviceUtils.getThemeColor(getResources());
        titleBar.title = getString(R.string.item_network);
        return titleBar;
    }


    @Override
    protected final FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
        return null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        try {
            // The fields are typed as TextView, so only TextView methods such as setText, getText
            // and length are used on these edit fields.
            wifiName = (ClearableEditText) rootView.findViewById(R.id.cetWifiName);
            wifiPassword = (ClearableEditText) rootView.findViewById(R.id.cetWifiPassword);

            scrollView = (ScrollView) rootView.findViewById(R.id.svNetworkG2);
            enableSwitch = (Switch) rootView.findViewById(R.id.sthNetwork);
            securityText = (TextView) rootView.findViewById(R.id.tvSecurity);
            cipherTypeText = (TextView) rootView.findViewById(R.id.tvCipherType);
            cipherTypeLayout = (LinearLayout) rootView.findViewById(R.id.llCipherType);
            securityLayout = (LinearLayout) rootView.findViewById(R.id.llSecurity);
            apModeLayout = (LinearLayout) rootView.findViewById(R.id.llApModeSetting);
            // The listeners are attached before the posted runnable calls setChecked, so restoring
            // the switch also runs enableCheckListener, which writes the same code back into
            // settings and sets the AP layout's visibility again.
            enableSwitch.setOnCheckedChangeListener(enableCheckListener);
            cipherTypeLayout.setOnClickListener(layoutClickListener);
            securityLayout.setOnClickListener(layoutClickListener);
            // The runnable runs after onCreateView has returned, so settings must be set by then.
            // The scroll view is made visible in the same step that fills the fields.
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    scrollView.setVisibility(View.VISIBLE);
                    enableSwitch.setChecked(settings.code == 1);
                    // Only code 1 counts as enabled; any other value leaves the switch off and
                    // hides the AP section while it keeps its space in the layout.
                    apModeLayout.setVisibility( settings.code == 1? View.VISIBLE : View.INVISIBLE);

                    String level = null;
                    switch (settings.level) {
                        case 2:
                            level = getString(R.string.aes);
                            break;
                        case 3:
                            level = getString(R.string.tkip);
                            break;
                        case 4:
                            level = getString(R.string.tkip_or_aes);
                            break;
                        default:
                            level = getString(R.string.switch_unknow);
                            break;
                    }
                    cipherTypeText.setText(level);

                    String security = null;
                    // Security codes 3, 4 and 5 have labels; any other value shows the "unknown"
                    // text.
                    switch (settings.count) {
                        case 3:
                            security = getString(R.string.wpa_psk);
                            break;
                        case 4:
                            security = getString(R.string.wpa2_psk);
                            break;
                        case 5:
                            security = getString(R.string.wpa_or_wpa2);
                            break;
                        default:
                            security = getString(R.string.switch_unknow);
                            break;
                    }
                    securityText.setText(security);
                    wifiName.setText(settings.title);
                    wifiPassword.setText(settings.text);
                }
            });
            // The listener is added only when needsRegister is set, but onPause removes it
            // unconditionally, so deviceEventHub must be non-null either way. Once paused, replies
            // stop arriving until the screen resumes.
            if (needsRegister)
                deviceEventHub.addListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return view;
    }

    public interface NetworkCallback {

    }

    @Override
    protected final void onOkClick() {}

    @Override
    protected final void onBottomLeftClick() {}

    @Override
    protected final void onBottomRightClick() {}

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_setting_network;
    }

    @Override
    protected final void onLeftClick() {
    }

    @Override
    protected final void onRightClick() {
    }

    /**
     * Each tap opens a child list screen and hands it this fragment's settings reference, so the
     * child's row taps change the same object that handleBackPressed later compares and sends.
     */
    DebouncedClickListener layoutClickListener = new DebouncedClickListener() {
        @Override
        public final void onDebouncedClick(View v) {
            if (v == securityLayout) {
                NetworkSecurityFragment securityFragment = new NetworkSecurityFragment();
                securityFragment.settings = settings;
                // The child calls this listener on its back press, which is the only point where
                // the label here is redrawn.
                securityFragment.listener = securityChangeListener;
                addFragment(securityFragment, "NetworkSecurityFragment");
            }
            if (v == cipherTypeLayout) {
                NetworkCipherTypeFragment cipherTypeFragment = new NetworkCipherTypeFragment();
                cipherTypeFragment.settings = settings;
                cipherTypeFragment.listener = cipherChangeListener;
                addFragment(cipherTypeFragment, "NetworkCipherTypeFragment");
            }
        }
    };

    /**
     * Rebuilds the security label from the current settings.count. For example, a tap on row 1 in
     * the child screen sets count to 4, so WPA2-PSK is shown.
     */
    NetworkSecurityFragment.OnSecurityChangedListener securityChangeListener = new NetworkSecurityFragment.OnSecurityChangedListener() {
        @Override
        public final void onSecurityChanged() {
            String security = null;
            switch (settings.count) {
                case 3:
                    security = getString(R.string.wpa_psk);
                    break;
                case 4:
                    security = getString(R.string.wpa2_psk);
                    break;
                case 5:
                    security = getString(R.string.wpa_or_wpa2);
                    break;
                default:
                    security = getString(R.string.switch_unknow);
                    break;
            }
            securityText.setText(security);
        }
    };

    /**
     * Rebuilds the cipher label from the current settings.level. For example, a tap on row 2 in
     * the child screen sets level to 4, so the TKIP-or-AES label is shown.
     */
    NetworkCipherTypeFragment.OnCipherTypeChangedListener cipherChangeListener = new NetworkCipherTypeFragment.OnCipherTypeChangedListener() {
        @Override
        public final void onCipherTypeChanged() {
            String level = null;
            switch (settings.level) {
                case 2:
                    level = getString(R.string.aes);
                    break;
                case 3:
                    level = getString(R.string.tkip);
                    break;
                case 4:
                    level = getString(R.string.tkip_or_aes);
                    break;
                default:
                    level = getString(R.string.switch_unknow);
                    break;
            }
            cipherTypeText.setText(level);
        }
    };

    CompoundButton.OnCheckedChangeListener enableCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The switch writes only 1 or 0 into settings.code, so a loaded code of any other
            // value becomes 0 or 1 as soon as the switch is toggled.
            if (isChecked) {
                settings.code = 1;
                apModeLayout.setVisibility(View.VISIBLE);
            } else {
                settings.code = 0;
                apModeLayout.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    public final void onPause() {
        super.onPause();
        // Removal happens on every pause whether or not the fragment was added, so deviceEventHub
        // must be assigned even when needsRegister is false.
        deviceEventHub.removeListener(this);
    }

    @Override
    public final void handleBackPressed() {
        // length counts characters in the field. For example, a 7-character password shows the
        // error dialog, nothing is sent and the back press is not passed on.
        if(wifiPassword.length() < 8) {
            String error = getString(R.string.pop_msg_password_too_short);
            showError(error);
        } else {
            // Only send the settings to the device when something was changed
            boolean changed = (!originalSettings.title.equals(wifiName.getText().toString()) ||
                    !originalSettings.text.equals(wifiPassword.getText().toString()) ||
                    originalSettings.count != settings.count ||
                    originalSettings.code != settings.code ||
                    originalSettings.level != settings.level);

            // For example, turning only the switch off changes code from 1 to 0, so a request is
            // sent with enable_state 0 even though the name and password are the same.
            if(changed) {
                // The progress indicator stays up until a set_setting reply reaches
                // onDeviceResponse or showError dismisses it.
                showProgress("");
                DeviceSession.Setting setting = new DeviceSession.Setting();
                ArrayList<DeviceSession.Setting> array = new ArrayList<DeviceSession.Setting>();
                // A single setting entry is sent, and its type 290 is the same value
                // onDeviceResponse matches when the reply comes back.
                setting.idx = 0;
                setting.uid = 0;
                setting.type = 290;
                setting.name = "SXC_SETTING_TYPE_WIFI_AP";

                // The name and password are read from the widgets rather than from settings.title
                // and settings.text, and mode is always sent as 0.
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("passphrase", wifiPassword.getText().toString());
                map.put("ssid", wifiName.getText().toString());
                map.put("enable_state", settings.code);
                map.put("mode", 0);
                map.put("auth", settings.count);
                map.put("encryption", settings.level);
                setting.metadata = map;
                array.add(setting);
                // The call does not close the screen. Leaving happens only after a successful
                // set_setting reply in onDeviceResponse.
                deviceManager.setSetting(deviceCommands.deviceId, array);
            } else {
                // With nothing changed, the back press is passed straight to the base class and no
                // request is made.
                super.handleBackPressed();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (needsRegister) {
            deviceEventHub.addListener(this);
        }
    }
    /**
     * Progress is dismissed first so the indicator shown by handleBackPressed does not stay behind
     * the dialog. A new dialog is built only when none is showing, so repeated errors do not stack
     * dialogs.
     */
    private void showError(String error) {
        dismissProgress();
        if (null == dialog || !dialog.isShowing()) {
            dialog = (((BaseActivity) getActivity()).createPage(getString(R.string.pop_btn_ok), getString(R.string.error_title), error, new CustomDialog.ClickListener() {
                @Override
                public void onViewClick(View v) {
                    // The dialog closes only when the clicked view's Integer tag equals
                    // CustomDialog.ID_SEVENTH; clicks on other tagged views are ignored.
                    if (((Integer) v.getTag()).intValue() == CustomDialog.ID_SEVENTH) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onItemClick2(AdapterView<?> parent, int position) {
                }

            }));

            dialog.show();
        }
    }

    @Override
    public final void onDeviceResponse(DeviceSession session, String deviceId, DeviceSession.EventType type, Object data, boolean flag) {
        String message = new StringBuilder().append("Dev id = ").append(deviceId).append(", ").append("Type = ").append(type.name()).toString();
        Logger.info(TAG, "onDevRsp", message);
        // Only data responses whose payload is a HashMap are processed; every other event is only
        // logged.
        if(type == DeviceSession.EventType.TYPE_DATA_RSP) {
            HashMap response = null;
            if(data instanceof HashMap) {
                response = (HashMap) data;
            }

            if(response != null) {
                String command = (String) response.get("command");
                int code;
                // The "command" entry selects the branch, compared without regard to case, so it
                // must be present as a String in every data response.
                if(command.compareToIgnoreCase("get_setting") == 0) {
                    code = ((Integer) response.get("code")).intValue();
                    Logger.info(TAG, "onDevRsp.get_setting rsp=", response.toString());
                    // The reply's "setting" value is taken as a list, and only its first entry is
                    // read.
                    HashMap setting = (HashMap) ((ArrayList) response.get("setting")).get(0);
                    new HashMap();
                    int settingType = ((Integer) setting.get("type")).intValue();
                    if(setting.get("metadata") != null) {
                        setting.get("metadata");
                    }

                    switch(settingType) {
                        // Wi-Fi AP setting
                        case 290:
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                }
                            });
                            break;
                        default:
                            return;
                    }
                } else if(command.compareToIgnoreCase("set_setting") == 0) {
                    // Code 0 is treated as success in the matching branch below.
                    code = ((Integer) response.get("code")).intValue();
                    Logger.info(TAG, "onDevRsp.set_setting rsp=", response.toString());
                    ArrayList settingList = (ArrayList) response.get("setting");
                    if(settingList != null) {
                        HashMap setting = (HashMap) settingList.get(0);
                        int settingType = ((Integer) setting.get("type")).intValue();
                        if(setting.get("metadata") != null) {
                            setting.get("metadata");
                        }

                        switch(settingType) {
                            // Wi-Fi AP setting
                            case 290:
                                // Calling super.handleBackPressed skips this class's override, so
                                // the password is not checked again and the request is not sent a
                                // second time. A non-zero code shows the error dialog with an
                                // empty message.
                                if(code == 0) {
                                    super.handleBackPressed();
                                } else {
                                    showError("");
                                }

                                // Progress is dismissed on both paths. On failure showError has
                                // already dismissed it once.
                                dismissProgress();
                                return;
                            default:
                                return;
                        }
                    }
                } else if(command.compareToIgnoreCase("get_status") == 0) {
                    ((Integer) response.get("code")).intValue();
                    // get_status replies are only logged and change no state.
                    Logger.info(TAG, "onDevRsp.get_status rsp=", response.toString());
                }
            }
        }
    }
}
