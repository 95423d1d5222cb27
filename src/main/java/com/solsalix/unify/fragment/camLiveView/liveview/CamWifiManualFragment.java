/*
 * Collects a Wi-Fi network's SSID, security mode, cipher and password in an editable list, and on
 * Done stores them as a network descriptor on the ConnectionManager singleton. The rows are
 * rebuilt from four fields: ssid, password, securityIndex and cipherIndex. ItemEventListener
 * writes typed text back into those fields and opens selection popups for the security and cipher
 * rows. The popup button listeners update an index, rebuild the rows, push them to the adapter and
 * close the popup. onOkClick turns the choice into one of two value formats, depending on camera
 * type, then sets the playback label and navigates back.
 */
package com.solsalix.unify.fragment.camLiveView.liveview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;

import com.drarano.framework.camera.control.ConnectionManager;
import com.drarano.framework.profile.CameraType;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.BaseFragment.ActionBarConfig;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarType;
import com.drarano.framework.ui.FragmentBaseList;
import com.drarano.framework.ui.control.ControlEvent;
import com.drarano.framework.ui.control.ControlEvent.EventType;
import com.drarano.framework.ui.control.ControlEventListener;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.ui.dialog.CustomDialog.ClickListener;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.solsalix.core.PlaybackState;
import com.solsalix.unify.fragment.camLiveView.common.CameraListAdapter;
import com.solsalix.unify.fragment.camLiveView.common.CommonItemData;
import com.drarano.omna.R;

import java.util.ArrayList;
import java.util.List;

public final class CamWifiManualFragment extends FragmentBaseList {
    private static String TAG = "CamWifiManual";
    private CameraListAdapter adapter;
    private PlaybackState cameraSettings;
    private DeviceInfo cameraInfo;
    private GlobalState cameraData;
    /**
     * The same list instance is shared with the adapter; rebuildItems clears and refills it in
     * place, and setItems then hands it back to the adapter.
     */
    private List<ControlEvent> items = null;
    /**
     * Both start empty. onOkClick refuses an empty SSID, and refuses an empty password unless
     * security is none.
     */
    private String ssid = "";
    private String password = "";
    private CustomDialog popupDialog;
    private String[] securityModes;
    /**
     * Indexes securityModes, so it must stay within 0 to 3. It decides which extra rows
     * rebuildItems adds and which codes onOkClick sends.
     */
    private int securityIndex = 0;
    private String[] cipherTypes;
    /**
     * Indexes cipherTypes, 0 or 1. The default of 1 means the AES label shows until the user picks
     * otherwise.
     */
    private int cipherIndex = 1;
    /**
     * Maps the popup's four buttons in order to security indexes 0 to 3. The rebuild is what makes
     * the cipher and password rows appear or vanish; for example, button3 sets index 2 and the
     * list grows to five rows.
     */
    private View.OnClickListener securityClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            int id = v.getId();
            if (id == R.id.button1) {
                CamWifiManualFragment.this.securityIndex = 0;
                CamWifiManualFragment.this.rebuildItems();
                CamWifiManualFragment.this.adapter.setItems(CamWifiManualFragment.this.items);
                CamWifiManualFragment.this.popupDialog.dismiss();
            } else if (id == R.id.button2) {
                CamWifiManualFragment.this.securityIndex = 1;
                CamWifiManualFragment.this.rebuildItems();
                CamWifiManualFragment.this.adapter.setItems(CamWifiManualFragment.this.items);
                CamWifiManualFragment.this.popupDialog.dismiss();
            } else if (id == R.id.button3) {
                CamWifiManualFragment.this.securityIndex = 2;
                CamWifiManualFragment.this.rebuildItems();
                CamWifiManualFragment.this.adapter.setItems(CamWifiManualFragment.this.items);
                CamWifiManualFragment.this.popupDialog.dismiss();
            } else if (id == R.id.button4) {
                CamWifiManualFragment.this.securityIndex = 3;
                CamWifiManualFragment.this.rebuildItems();
                CamWifiManualFragment.this.adapter.setItems(CamWifiManualFragment.this.items);
                CamWifiManualFragment.this.popupDialog.dismiss();
            }
        }
    };
    /**
     * Only button1 and button2 are visible in the cipher popup, mapping to cipher index 0 and 1;
     * the rows are rebuilt so the new label shows.
     */
    private View.OnClickListener cipherClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            int id = v.getId();
            if (id == R.id.button1) {
                CamWifiManualFragment.this.cipherIndex = 0;
                CamWifiManualFragment.this.rebuildItems();
                CamWifiManualFragment.this.adapter.setItems(CamWifiManualFragment.this.items);
                CamWifiManualFragment.this.popupDialog.dismiss();
            } else if (id == R.id.button2) {
                CamWifiManualFragment.this.cipherIndex = 1;
                CamWifiManualFragment.this.rebuildItems();
                CamWifiManualFragment.this.adapter.setItems(CamWifiManualFragment.this.items);
                CamWifiManualFragment.this.popupDialog.dismiss();
            }
        }
    };

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the shared state stored under "id_camera_data" and dereferences it at once, so
        // that value must already be present.
        this.cameraData = (GlobalState) getValue2("id_camera_data");
        this.cameraInfo = this.cameraData.currentDevice;
        this.cameraSettings = this.cameraData.playback;
        // The array order must match the index values used by rebuildItems and onOkClick. These
        // arrays must be filled before any rebuild, since rebuildItems reads them.
        this.securityModes = new String[4];
        this.securityModes[0] = getString(R.string.none);
        this.securityModes[1] = getString(R.string.wep);
        this.securityModes[2] = getString(R.string.wpa_psk);
        this.securityModes[3] = getString(R.string.wpa2_psk);
        this.cipherTypes = new String[2];
        this.cipherTypes[0] = getString(R.string.tkip);
        this.cipherTypes[1] = getString(R.string.aes);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected final ListAdapter createAdapter() {
        // The adapter and list are created once and reused. Later calls keep them but replace the
        // event listener and rebuild the rows.
        if (this.adapter == null) {
            this.items = new ArrayList();
            this.adapter = new CameraListAdapter(getActivity(), this.items);
        }
        // The byte argument only selects the constructor and carries no value.
        this.adapter.eventListener = new ItemEventListener((byte) 0);
        rebuildItems();
        return this.adapter;
    }

    private void rebuildItems() {
        this.items.clear();
        ControlEvent ctrl;
        CommonItemData data;
        // When GlobalState.isActive() is true, every control type gets an offset of 1 (types 0, 6
        // and 4 become 1, 7 and 5) and the list dividers are removed.
        int i = 0;
        if (GlobalState.isActive()) {
            i = 1;
        }
        if (i == 1) {
            this.listView.setDivider(null);
            this.listView.setDividerHeight(0);
        }
        // A disabled header row carrying only the prompt text.
        data = new CommonItemData();
        data.title = getString(R.string.enter_network_info);
        data.enabled = false;
        ctrl = new ControlEvent(0 + i, data);
        // The extra values 0 to 4 tag each row; ItemEventListener dispatches on the same numbers 1
        // to 4 through its request argument.
        ctrl.extra = 0;
        this.items.add(ctrl);
        data = new CommonItemData();
        data.title = getString(R.string.camera_extender_mode_wireless_network);
        data.inputValue = this.ssid;
        data.inputHint = getString(R.string.SSID);
        // 32 matches the 802.11 limit on SSID length.
        data.maxLength = 32;
        ctrl = new ControlEvent(6 + i, data);
        ctrl.extra = 1;
        this.items.add(ctrl);
        data = new CommonItemData();
        data.title = getString(R.string.security_mode);
        data.description = this.securityModes[this.securityIndex].toString();
        data.rightIconRes = R.drawable.online_setup_down_button;
        ctrl = new ControlEvent(4 + i, data);
        ctrl.extra = 2;
        this.items.add(ctrl);
        // The cipher row is added only for the WPA modes (index 2 and up), and the password row
        // for any mode but none. For example, none gives 3 rows, WEP gives 4 and WPA-PSK gives 5.
        if (this.securityIndex >= 2) {
            data = new CommonItemData();
            data.title = getString(R.string.cipher_type);
            data.description = this.cipherTypes[this.cipherIndex].toString();
            data.rightIconRes = R.drawable.online_setup_down_button;
            ctrl = new ControlEvent(4 + i, data);
            ctrl.extra = 3;
            this.items.add(ctrl);
        }
        if (this.securityIndex > 0) {
            data = new CommonItemData();
            data.title = getString(R.string.wifiPassword);
            data.inputValue = this.password;
            data.inputHint = getString(R.string.password);
            data.passwordMode = true;
            // 64 allows the longest WPA key form, a 64-character hex key.
            data.maxLength = 64;
            ctrl = new ControlEvent(i + 6, data);
            ctrl.extra = 4;
            this.items.add(ctrl);
        }
    }

    @Override
    protected final BottomBarConfig getBottomBarConfig() {
        BottomBarConfig config = new BottomBarConfig();
        config.type = BottomBarType.OK_ONLY;
        config.okText = getString(R.string.done);
        return config;
    }

    @Override
    protected final void onOkClick() {
        // With no SSID the tap is ignored silently and the page stays open.
        if (this.ssid.equals("")) {
            return;
        }
        // Goes on when security is none, or when a password has been typed.
        if (this.securityIndex <= 0 || !this.password.equals("")) {
            com.drarano.framework.profile.DeviceInfo value = new com.drarano.framework.profile.DeviceInfo();
            // ALPHA cameras take numeric strings. Mode is "1", and the security index maps to an
            // encryption code: 0 gives "0", 1 gives "1", 2 gives "3" and 3 gives "6".
            if (this.cameraInfo.cameraType == CameraType.ALPHA) {
                value.ssid = this.ssid;
                value.key = this.password;
                value.mode = "1";
                if (this.securityIndex == 0) {
                    value.encryption = "0";
                }
                if (this.securityIndex == 1) {
                    value.encryption = "1";
                } else if (this.securityIndex == 2) {
                    value.encryption = "3";
                } else if (this.securityIndex == 3) {
                    value.encryption = "6";
                } else if (this.securityIndex == 4) {
                    value.encryption = "8";
                }
            } else {
                value.ssid = this.ssid;
                value.key = this.password;
                // Other cameras take named values. None and WEP set only encryption; the WPA
                // modes also set auth, with the cipher from cipherIndex (0 is TKIP, otherwise
                // AES).
                value.mode = "infrastructure";
                if (this.securityIndex == 0) {
                    value.encryption = "none";
                } else if (this.securityIndex == 1) {
                    value.encryption = "WEP";
                } else if (this.securityIndex >= 2) {
                    if (this.securityIndex == 2) {
                        value.auth = "WPA-PSK";
                    } else if (this.securityIndex == 3 || this.securityIndex == 4) {
                        value.auth = "WPA2-PSK";
                    }
                    if (this.cipherIndex == 0) {
                        value.encryption = "TKIP";
                    } else {
                        value.encryption = "AES";
                    }
                }
            }
            // Publishes the choice on the singleton for whatever reads it after navigation. The
            // SSID also becomes the playback label.
            ConnectionManager.getInstance().selectedNetwork = value;
            this.cameraSettings.label = this.ssid;
            goBack();
        }
    }

    /**
     * The bottom bar is OK_ONLY and the action bar has no buttons wired here, so these handlers do
     * nothing.
     */
    @Override
    protected final void onBottomLeftClick() {
    }

    @Override
    protected final void onBottomRightClick() {
    }

    @Override
    protected final ActionBarConfig getActionBarConfig() {
        ActionBarConfig config = new ActionBarConfig();
        config.backgroundColor = GlobalState.getSelectedIndex();
        config.titleColor = GlobalState.getAccentColor();
        config.title = getString(R.string.wifi_setting);
        return config;
    }

    @Override
    protected final void onLeftClick() {
    }

    @Override
    protected final void onRightClick() {
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        // Closes any selection popup that is still showing before the fragment is torn down, so it
        // is not left on the activity window.
        if (this.popupDialog != null && this.popupDialog.isShowing()) {
            this.popupDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Routes list row events by row tag: 1 is SSID text, 2 opens the security popup, 3 opens the
     * cipher popup and 4 is password text.
     */
    private final class ItemEventListener implements ControlEventListener {
        private ItemEventListener() {
        }

        ItemEventListener(byte b) {
            this();
        }

        @Override
        public final void onControlEvent(EventType eventType, int request, Object result) {
            ControlEvent ctrl = CamWifiManualFragment.this.adapter.findItemById(request);
            // Events for unknown rows, or rows without data, are ignored.
            if (ctrl != null && ((CommonItemData) ctrl.data) != null) {
                if (request == 1 && eventType == EventType.EVENT_INPUT_TEXT) {
                    // Only the field is updated and no rebuild happens; the value is used on the
                    // next rebuild or on Done.
                    CamWifiManualFragment.this.ssid = (String) result;
                } else if (request == 2) {
                    // Hides the soft keyboard left open by a text row before the popup is shown.
                    View currentFocus = CamWifiManualFragment.this.getActivity().getCurrentFocus();
                    if (currentFocus != null) {
                        ((InputMethodManager) CamWifiManualFragment.this.getActivity().getSystemService("input_method")).hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    View v = LayoutInflater.from(CamWifiManualFragment.this.getActivity()).inflate(R.layout.popup_selection, null);
                    Button btn1 = (Button) v.findViewById(R.id.button1);
                    Button btn2 = (Button) v.findViewById(R.id.button2);
                    Button btn3 = (Button) v.findViewById(R.id.button3);
                    Button btn4 = (Button) v.findViewById(R.id.button4);
                    btn1.setVisibility(View.VISIBLE);
                    btn1.setText(CamWifiManualFragment.this.securityModes[0].toString());
                    btn1.setOnClickListener(CamWifiManualFragment.this.securityClickListener);
                    btn2.setVisibility(View.VISIBLE);
                    btn2.setText(CamWifiManualFragment.this.securityModes[1].toString());
                    btn2.setOnClickListener(CamWifiManualFragment.this.securityClickListener);
                    btn3.setVisibility(View.VISIBLE);
                    btn3.setText(CamWifiManualFragment.this.securityModes[2].toString());
                    btn3.setOnClickListener(CamWifiManualFragment.this.securityClickListener);
                    btn4.setVisibility(View.VISIBLE);
                    btn4.setText(CamWifiManualFragment.this.securityModes[3].toString());
                    btn4.setOnClickListener(CamWifiManualFragment.this.securityClickListener);
                    // The dialog's own click callbacks are empty; selection is handled only by the
                    // button listeners set above. The dialog is kept in popupDialog so those
                    // listeners and onDestroy can dismiss it.
                    CamWifiManualFragment.this.popupDialog = ((BaseActivity) CamWifiManualFragment.this.getActivity()).createPageFromView(v, CamWifiManualFragment.this.getString(R.string.security_mode), null, null, new ClickListener() {
                        @Override
                        public final void onViewClick(View view) {
                        }

                        @Override
                        public final void onItemClick2(AdapterView<?> adapterView, int position) {
                        }
                    }, true);
                    CamWifiManualFragment.this.popupDialog.show();
                } else if (request == 3) {
                    View currentFocus = CamWifiManualFragment.this.getActivity().getCurrentFocus();
                    if (currentFocus != null) {
                        ((InputMethodManager) CamWifiManualFragment.this.getActivity().getSystemService("input_method")).hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    View view = LayoutInflater.from(CamWifiManualFragment.this.getActivity()).inflate(R.layout.popup_selection, null);
                    Button button1 = (Button) view.findViewById(R.id.button1);
                    Button button2 = (Button) view.findViewById(R.id.button2);
                    Button button3 = (Button) view.findViewById(R.id.button3);
                    Button button4 = (Button) view.findViewById(R.id.button4);
                    button1.setVisibility(View.VISIBLE);
                    button1.setText(CamWifiManualFragment.this.cipherTypes[0].toString());
                    button1.setOnClickListener(CamWifiManualFragment.this.cipherClickListener);
                    button2.setVisibility(View.VISIBLE);
                    button2.setText(CamWifiManualFragment.this.cipherTypes[1].toString());
                    button2.setOnClickListener(CamWifiManualFragment.this.cipherClickListener);
                    // Only two cipher choices exist, so the third and fourth buttons of the shared
                    // layout are removed.
                    button3.setVisibility(View.GONE);
                    button4.setVisibility(View.GONE);
                    CamWifiManualFragment.this.popupDialog = ((BaseActivity) CamWifiManualFragment.this.getActivity()).createPageFromView(view, CamWifiManualFragment.this.getString(R.string.cipher_type), null, null, new ClickListener() {
                        @Override
                        public final void onViewClick(View view) {
                        }

                        @Override
                        public final void onItemClick2(AdapterView<?> adapterView, int position) {
                        }
                    }, true);
                    CamWifiManualFragment.this.popupDialog.show();
                } else if (request == 4 && eventType == EventType.EVENT_INPUT_TEXT) {
                    // Stored without a rebuild, like the SSID; onOkClick reads it directly.
                    CamWifiManualFragment.this.password = (String) result;
                }
            }
        }
    }
}
