/*
 * Shows and edits the 2.4 GHz and 5 GHz Wi-Fi settings of a router: enable switch, SSID, security
 * mode, cipher type and password for each band. The values live in the RouterSettings singleton,
 * with 2G in its basic settings and 5G in its advanced settings. onResume copies them into the
 * rows and each edit writes straight back to the singleton. Row taps open SSID, security, cipher
 * or password dialogs, which read the shared currentBand field when clicked. Picking a security
 * mode other than none opens the password dialog, and the mode is stored only once a valid
 * password is accepted.
 */
package com.solsalix.unify.fragment.policy;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.drarano.framework.log.Logger;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.request.RouterSettings;
import com.drarano.framework.request.RouterSettings.AdvancedKey;
import com.drarano.framework.request.RouterSettings.BasicKey;
import com.drarano.framework.request.router.RouterController;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.tunnel.TunnelManager;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.ui.BaseFragment.ActionBarConfig;
import com.drarano.solsalix.TunnelWorker;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.adapter.CustomListDialogAdapter;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.config.DialogHelper;
import com.solsalix.unify.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One screen holds both bands; rows and switches come in 2G/5G pairs and every helper branches on
 * a band code, TYPE_WIRELESS or TYPE_WIRELESS_5G.
 */
public final class RouterWifiSettingFragment extends ViewReadyFragment {
    /**
     * Log tag passed to every Logger call in this class.
     */
    private final String TAG = "RouterWifiSettingFragment";

    private Switch enable2gSwitch;
    private Switch enable5gSwitch;
    private TextView name2gText;
    private TextView name5gText;
    private TextView security2gText;
    private TextView wifi5gSecurityText;
    private TextView cipher2gTypeText;
    private TextView cipher5gTypeText;
    private LinearLayout password2gLayout;
    private LinearLayout password5gLayout;
    TextView passwd2gText;
    TextView passwd5gText;
    private LinearLayout security2gLayout;
    private LinearLayout security5gLayout;
    private LinearLayout cipher2gLayout;
    private LinearLayout cipher5gLayout;
    private LinearLayout name2gLayout;
    private LinearLayout name5gLayout;
    private ActionBarConfig titleBarConfig;

    private CustomDialog ssidDialog;
    private CustomDialog passwordDialog;
    private CustomDialog securityDialog;
    private CustomDialog cipherDialog;

    /**
     * Band the open dialog works on; each show*Dialog sets it, and the dialog listeners read it at
     * click time rather than capturing their own band.
     */
    int currentBand;

    /**
     * Security list row last chosen in this fragment for each band; -1 means none yet, so
     * updateSecurityChecks falls back to the stored F_AUTHENTICATION value.
     */
    int securityIndex2g = -1;
    int securityIndex5g = -1;
    /**
     * Row picked in the security dialog while its password dialog is open; it is recorded here but
     * the commit uses the securityType passed to showPasswordDialog.
     */
    int pendingSecurityIndex = -1;
    /**
     * Its codes list gives the bands to refresh in onResume; while it is null, onResume does no
     * refreshing at all.
     */
    SyncRequest deviceStatus = null;
    /**
     * Its deviceId picks the tunnel in onCreateView; while it is null the SSID, security and
     * cipher rows are made non-clickable.
     */
    DeviceSpec deviceInfo = null;

    /**
     * Rows for the security list dialog, built once and shared by both bands: "text" holds the
     * label and the "" key holds the radio drawable id.
     */
    ArrayList<HashMap<String, Object>> securityItems; //security selection dialog data
    String [] securityTitles = { "", "", "" }; //security selection dialog titles
    /**
     * Row positions in the security list, matching what securityIndexOf returns and what
     * showPasswordDialog and isInvalidPassword test.
     */
    final int SECURITY_NONE = 0;
    final int SECURITY_WEP = 1;
    final int SECURITY_WPA = 2;

    /**
     * Rows for the cipher list dialog, with the same "text" and "" keys as securityItems; row i
     * stands for stored cipher type i + 1.
     */
    ArrayList<HashMap<String, Object>> cipherItems; //cipher selection dialog data
    String [] cipherNames = {"", "AES", "auto" }; //cipher selection dialog titles

    /**
     * Binds every row and switch to one click listener, then decides whether the SSID, security
     * and cipher rows can be tapped.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base class inflates the layout and sets rootView, so the lookups below must come
        // after this call.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // If any lookup or listener setup fails, the error is printed and the partly bound view is
        // still returned.
        try {
            enable2gSwitch = (Switch) rootView.findViewById(R.id.wifi_2g_enable);
            enable5gSwitch = (Switch) rootView.findViewById(R.id.wifi_5g_enable);
            name2gText = (TextView) rootView.findViewById(R.id.wifi_2g_name);
            name5gText = (TextView) rootView.findViewById(R.id.wifi_5g_name);
            security2gText = (TextView) rootView.findViewById(R.id.wifi_2g_security);
            wifi5gSecurityText = (TextView) rootView.findViewById(R.id.wifi_5g_security);
            cipher2gTypeText = (TextView) rootView.findViewById(R.id.cipher_2g_type);
            cipher5gTypeText = (TextView) rootView.findViewById(R.id.cipher_5g_type);
            password2gLayout = (LinearLayout) rootView.findViewById(R.id.password_2g_layout);
            password5gLayout = (LinearLayout) rootView.findViewById(R.id.password_5g_layout);
            passwd2gText = (TextView) rootView.findViewById(R.id.wifi_2g_passwd);
            passwd5gText = (TextView) rootView.findViewById(R.id.wifi_5g_passwd);
            security2gLayout = (LinearLayout) rootView.findViewById(R.id.wifi_security_2g_layout);
            security5gLayout = (LinearLayout) rootView.findViewById(R.id.wifi_security_5g_layout);
            cipher2gLayout = (LinearLayout) rootView.findViewById(R.id.wifi_cipher_2g_layout);
            cipher5gLayout = (LinearLayout) rootView.findViewById(R.id.wifi_cipher_5g_layout);
            name2gLayout = (LinearLayout) rootView.findViewById(R.id.name_2g_layout);
            name5gLayout = (LinearLayout) rootView.findViewById(R.id.name_5g_layout);

            // One listener serves all ten views and tells them apart by view id in onClick.
            name2gLayout.setOnClickListener(clickListener);
            name5gLayout.setOnClickListener(clickListener);
            security2gLayout.setOnClickListener(clickListener);
            security5gLayout.setOnClickListener(clickListener);
            cipher2gLayout.setOnClickListener(clickListener);
            cipher5gLayout.setOnClickListener(clickListener);
            password2gLayout.setOnClickListener(clickListener);
            password5gLayout.setOnClickListener(clickListener);
            enable2gSwitch.setOnClickListener(clickListener);
            enable5gSwitch.setOnClickListener(clickListener);

            // Hands the host activity to the settings singleton before any of its getters or
            // setters are used here.
            RouterSettings.getInstance().context = getActivity();

            // settings can only be edited over a local tunnel
            TunnelManager tunnelCtrl = (TunnelManager) getValue2("id_tunnel_ctrl");
            // Stays null unless both the tunnel manager and the device spec exist, and then it is
            // fetched by the numeric device id.
            TunnelWorker route = null;
            try {
                if( tunnelCtrl != null && deviceInfo != null )
                    route = tunnelCtrl.getTunnel(Integer.valueOf(deviceInfo.deviceId));
                // Only a tunnel in LOCAL state makes the SSID, security and cipher rows clickable;
                // the password rows and switches are left as they are in every branch.
                if( deviceInfo == null || route == null || route.getState() != TunnelWorker.TunnelState.LOCAL ){
                    security2gLayout.setClickable(false);
                    security5gLayout.setClickable(false);
                    cipher2gLayout.setClickable(false);
                    cipher5gLayout.setClickable(false);
                    name2gLayout.setClickable(false);
                    name5gLayout.setClickable(false);
                }else{
                    security2gLayout.setClickable(true);
                    security5gLayout.setClickable(true);
                    cipher2gLayout.setClickable(true);
                    cipher5gLayout.setClickable(true);
                    name2gLayout.setClickable(true);
                    name5gLayout.setClickable(true);
                }
            }catch(Exception ee){
                // A failed lookup, such as a deviceId that is not a number, leaves the same rows
                // locked as when no local tunnel is found.
                ee.printStackTrace();
                security2gLayout.setClickable(false);
                security5gLayout.setClickable(false);
                cipher2gLayout.setClickable(false);
                cipher5gLayout.setClickable(false);
                name2gLayout.setClickable(false);
                name5gLayout.setClickable(false);
            }
        } catch(Exception ee) {
            // Any failure during view binding lands here and is only printed, so some fields may
            // still be null afterwards.
            ee.printStackTrace();
        }

        return view;
    }


    /**
     * Sends each tap to the dialog or switch handler for the matching band.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Compares view ids, so each row needs a distinct id in the layout for this chain to
            // pick the right branch.
            if (security2gLayout.getId() == v.getId()) {
                showSecurityDialog(RouterController.TYPE_WIRELESS.intValue());
            } else if (security5gLayout.getId() == v.getId()) {
                showSecurityDialog(RouterController.TYPE_WIRELESS_5G.intValue());
            } else if (cipher2gLayout.getId() == v.getId()) {
                showCipherDialog(RouterController.TYPE_WIRELESS.intValue());
            } else if (cipher5gLayout.getId() == v.getId()) {
                showCipherDialog(RouterController.TYPE_WIRELESS_5G.intValue());
            } else if(name2gLayout.getId() == v.getId()) {
                showSsidDialog(RouterController.TYPE_WIRELESS.intValue());
            } else if(name5gLayout.getId() == v.getId()) {
                showSsidDialog(RouterController.TYPE_WIRELESS_5G.intValue());
            } else if (enable2gSwitch.getId() == v.getId()) {
                syncWirelessEnabled(RouterController.TYPE_WIRELESS.intValue());
            } else if (enable5gSwitch.getId() == v.getId()) {
                syncWirelessEnabled(RouterController.TYPE_WIRELESS_5G.intValue());
            } else if (password2gLayout.getId() == v.getId()) {
                // The password dialog is given the row position for the stored mode, e.g. stored
                // "4" (WPA2) becomes 2 (SECURITY_WPA), so the 8–63 length rule applies.
                showPasswordDialog(RouterController.TYPE_WIRELESS.intValue(), securityIndexOf(RouterSettings.getInstance().getBasicSetting(BasicKey.F_AUTHENTICATION)));
            } else if (password5gLayout.getId() == v.getId()) {
                showPasswordDialog(RouterController.TYPE_WIRELESS_5G.intValue(), securityIndexOf(RouterSettings.getInstance().getAdvancedSetting(AdvancedKey.F_AUTHENTICATION)));
            }

        }
    };

    /**
     * Stores whether the band is enabled, as set by its switch.
     */
    private void syncWirelessEnabled(int band){
        // A checked switch writes "1" and an unchecked one writes "0"; a band code matching
        // neither type is ignored.
        if (band == RouterController.TYPE_WIRELESS.intValue()){
            if (enable2gSwitch.isChecked()){
                RouterSettings.getInstance().setBasicSetting(BasicKey.WIRELESS_STA, "1");
            } else {
                RouterSettings.getInstance().setBasicSetting(BasicKey.WIRELESS_STA, "0");
            }
        } else if (band == RouterController.TYPE_WIRELESS_5G.intValue()){
            if (enable5gSwitch.isChecked()){
                RouterSettings.getInstance().setAdvancedSetting(AdvancedKey.WIRELESS_STA, "1");
            } else {
                RouterSettings.getInstance().setAdvancedSetting(AdvancedKey.WIRELESS_STA, "0");
            }
        }
    }

    /**
     * Layout inflated by the base class for this screen.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_router_wifi;
    }

    /**
     * No bottom bar config is supplied, and the bottom and title-bar click callbacks below do
     * nothing.
     */
    @Override
    protected BottomBarConfig getBottomBarConfig() {
        return null;
    }

    /**
     * Reuses a single config object but resets its title, title color and background color on
     * every call.
     */
    @Override
    protected ActionBarConfig getActionBarConfig() {
        if (titleBarConfig == null) {
            titleBarConfig = new ActionBarConfig();
        }
        titleBarConfig.titleColor = getResources().getColor(R.color.white);
        titleBarConfig.backgroundColor = DeviceUtils.getActionBarColor(getResources());
        titleBarConfig.title = getString(R.string.wifi_network);
        return titleBarConfig;
    }

    @Override
    protected void onOkClick() {

    }

    @Override
    protected void onBottomLeftClick() {

    }

    @Override
    protected void onBottomRightClick() {

    }

    @Override
    protected void onLeftClick() {

    }

    @Override
    protected void onRightClick() {

    }

    /**
     * Fills the rows from the settings singleton for each band the device reports.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // Without a device status nothing is refreshed and the rows keep their layout defaults.
        if( deviceStatus == null ) return;

        // contains() compares Integer objects, so the codes list must hold the same boxed values
        // as TYPE_WIRELESS and TYPE_WIRELESS_5G.
        List<Integer> bands = deviceStatus.codes;
        if (bands.contains(RouterController.TYPE_WIRELESS)){
            // Any value other than "1" unchecks the switch; the sync call below then writes "0",
            // so a stored "2" comes back as "0".
            if (RouterSettings.getInstance().getBasicSetting(BasicKey.WIRELESS_STA).equals("1")) {
                enable2gSwitch.setChecked(true);
            }
            else {
                enable2gSwitch.setChecked(false);
            }
            // Writes the switch state back so the stored flag is always "1" or "0" after a
            // refresh.
            syncWirelessEnabled(RouterController.TYPE_WIRELESS.intValue());
            refreshSsid(RouterController.TYPE_WIRELESS.intValue());
            refreshSecurity(RouterController.TYPE_WIRELESS.intValue());
            refreshCipher(RouterController.TYPE_WIRELESS.intValue());
            refreshPassword(RouterController.TYPE_WIRELESS.intValue());

        }
        // Same steps for 5G, read from the advanced settings.
        if (bands.contains(RouterController.TYPE_WIRELESS_5G)){
            if (RouterSettings.getInstance().getAdvancedSetting(AdvancedKey.WIRELESS_STA).equals("1")) {
                enable5gSwitch.setChecked(true);
            }
            else {
                enable5gSwitch.setChecked(false);
            }
            syncWirelessEnabled(RouterController.TYPE_WIRELESS_5G.intValue());
            refreshSsid(RouterController.TYPE_WIRELESS_5G.intValue());
            refreshSecurity(RouterController.TYPE_WIRELESS_5G.intValue());
            refreshCipher(RouterController.TYPE_WIRELESS_5G.intValue());
            refreshPassword(RouterController.TYPE_WIRELESS_5G.intValue());
        }


    }

    /**
     * Shows the stored SSID of the given band; any other band code changes nothing.
     */
    final void refreshSsid(int band){
        if (band == RouterController.TYPE_WIRELESS.intValue()) {
            name2gText.setText(RouterSettings.getInstance().getBasicSetting(BasicKey.SSID));
        } else if (band == RouterController.TYPE_WIRELESS_5G.intValue()) {
            name5gText.setText( RouterSettings.getInstance().getAdvancedSetting(AdvancedKey.SSID));
        }
    }

    /**
     * Turns the stored numeric F_AUTHENTICATION value into its label through securityLabel and
     * shows it on the band's security row.
     */
    private void refreshSecurity(int band){
        if (band == RouterController.TYPE_WIRELESS.intValue()) {
            String fAuth = securityLabel(RouterSettings.getInstance().getBasicSetting(BasicKey.F_AUTHENTICATION));
            security2gText.setText(fAuth);
        }else if (band == RouterController.TYPE_WIRELESS_5G.intValue()) {
            String fAuth5g = securityLabel(RouterSettings.getInstance().getAdvancedSetting(AdvancedKey.F_AUTHENTICATION));
            wifi5gSecurityText.setText(fAuth5g);
        }
    }

    /**
     * Turns the stored numeric cipher type into its label through cipherLabel and shows it on the
     * band's cipher row.
     */
    private void refreshCipher(int band){
        if (band == RouterController.TYPE_WIRELESS.intValue()) {
            String cipherType = cipherLabel(RouterSettings.getInstance().getBasicSetting(BasicKey.CIPHER_TYPE));
            cipher2gTypeText.setText(cipherType);
        }else if (band == RouterController.TYPE_WIRELESS_5G.intValue()) {
            String cipherType = cipherLabel(RouterSettings.getInstance().getAdvancedSetting(AdvancedKey.CIPHER_TYPE));
            cipher5gTypeText.setText(cipherType);
        }
    }

    /**
     * Shows the key that belongs to the current mode: the WEP key when the stored mode maps to the
     * WEP label, otherwise the WPA pre-shared key.
     */
    private void refreshPassword(int band){
        if (band == RouterController.TYPE_WIRELESS.intValue()) {
            String password2gtxt = "";
            // Compares labels rather than raw codes, so only stored "1" takes the WEP branch; "0",
            // "2", "4", "6" and unknown codes all show F_WPS_PSK.
            if (securityLabel(RouterSettings.getInstance().getBasicSetting(BasicKey.F_AUTHENTICATION)).equalsIgnoreCase(getString(R.string.STR_WEP))) {
                 password2gtxt = RouterSettings.getInstance().getBasicSetting(BasicKey.F_WEP);
            }else{
                 password2gtxt = RouterSettings.getInstance().getBasicSetting(BasicKey.F_WPS_PSK);
            }
            passwd2gText.setText(password2gtxt);
        }else if (band == RouterController.TYPE_WIRELESS_5G.intValue()) {
            String password5gtxt = "";
            if (securityLabel(RouterSettings.getInstance().getAdvancedSetting(AdvancedKey.F_AUTHENTICATION)).equalsIgnoreCase(getString(R.string.STR_WEP))) {
                 password5gtxt = RouterSettings.getInstance().getAdvancedSetting(AdvancedKey.F_WEP);
            }else{
                 password5gtxt = RouterSettings.getInstance().getAdvancedSetting(AdvancedKey.F_WPS_PSK);
            }
            passwd5gText.setText(password5gtxt);
        }
    }

    /**
     * Maps a stored F_AUTHENTICATION code to its display label: 0 none, 1 WEP, 2 WPA, 4 WPA2, 6
     * WPA/WPA2; any other number gives "".
     */
    private String securityLabel(String securityVal) {
        String retVal = "";
        // Integer.valueOf throws NumberFormatException for null or non-numeric input, and the
        // refresh calls do not catch it.
        int iVal = Integer.valueOf(securityVal);
        switch (iVal) {
            case 0: retVal = getString(R.string.wifiSecurityNone); break;
            case 1: retVal = getString(R.string.STR_WEP); break;
            case 2: retVal = getString(R.string.STR_WPA); break;
            case 4: retVal = getString(R.string.STR_WPA2); break;
            case 6: retVal = getString(R.string.STR_WPAWPA2); break;
            default: retVal = ""; break;
        }
        return retVal;
    }

    /**
     * Maps a stored cipher type to its label: 1 TKIP, 2 AES, 3 auto; other numbers give "".
     */
    private String cipherLabel(String cipherTypeStr) {
        String retVal = "";
        // Throws NumberFormatException on non-numeric input, like securityLabel.
        int cType = Integer.valueOf(cipherTypeStr);
        switch (cType) {
            case 2: retVal = getString(R.string.cipher_type_aes); break;
            case 1: retVal = getString(R.string.cipher_type_tkip); break;
            case 3: retVal = getString(R.string.cipher_type_auto); break;
            default: retVal = ""; break;
        }
        return retVal;
    }

    /**
     * True only for a zero-length string; an SSID made of spaces counts as non-empty, and null
     * throws.
     */
    protected static boolean isSsidEmpty(final String ssid){
        return ssid.length() == 0;
    }

    /**
     * Opens a non-cancelable input dialog filled with the band's current SSID; confirming stores
     * the text for currentBand and refreshes that band's row.
     */
    protected void showSsidDialog(final int band) {
        // Set before the dialog is built, because its click handler reads currentBand and not the
        // band parameter.
        currentBand = band;
        String curSsid = "";

        if (band == RouterController.TYPE_WIRELESS.intValue()) {
            curSsid = RouterSettings.getInstance().getBasicSetting(BasicKey.SSID);
        } else if (band == RouterController.TYPE_WIRELESS_5G.intValue()) {
            curSsid = RouterSettings.getInstance().getAdvancedSetting(AdvancedKey.SSID);
        }
        // The text listener handles both buttons and gets every edit through onTextEdited, which
        // rechecks the text.
        ssidDialog = DialogHelper.createInputDialog(
                getActivity(),
                getString(R.string.cancel), getString(R.string.doneSet),
                getString(R.string.wifiSsid), getString(R.string.enter_network_info), new CustomDialog.TextListener() {
                    @Override
                    public void onViewClick(View view) {
                        try {
                            // buttonL only dismisses; buttonR applies the input. Other view ids
                            // are ignored.
                            if (view.getId() == R.id.buttonL) {
                                //cancel
                                ssidDialog.dismiss();
                            } else if (view.getId() == R.id.buttonR) {
                                EditText et = (EditText) ssidDialog.findViewById(R.id.editInput);
                                if (et != null) {
                                    String txt = et.getText().toString();
                                    Logger.info(TAG, "onAlertBtnClick", "Trace:  get input SSID = " + txt);
                                    // An empty SSID returns early and the dialog stays open, so
                                    // nothing is stored.
                                    if(RouterWifiSettingFragment.isSsidEmpty(txt)){
                                        return;
                                    }
                                    // do apply ssid setting
                                    if (currentBand == RouterController.TYPE_WIRELESS.intValue()) { //2G
                                        RouterSettings.getInstance().setBasicSetting(BasicKey.SSID, txt);
                                    } else if (currentBand == RouterController.TYPE_WIRELESS_5G.intValue()) { // 5G
                                        RouterSettings.getInstance().setAdvancedSetting(AdvancedKey.SSID, txt);
                                    }
                                    // Refreshes the row from the singleton rather than from txt,
                                    // so the shown name is what was actually stored.
                                    refreshSsid(currentBand);
                                    ssidDialog.dismiss();
                                } else {
                                    ssidDialog.dismiss();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Logger.error(TAG, "onAlertBtnClick", ex.getMessage());
                        }
                    }

                    @Override
                    public void onItemClick2(AdapterView<?> parent, int position) {

                    }

                    // Runs on each keystroke with fill2ed false, so only the button state is
                    // updated and the field is left alone.
                    @Override
                    public void onTextEdited(Editable txt) {
                        checkSsid(txt.toString(), false);
                    }
                }
        );

        // Runs after the dialog exists, since checkSsid looks up views through ssidDialog; e.g.
        // "HomeNet" is filled in and the cursor goes to position 7.
        checkSsid(curSsid, true);
        // The dialog can only be closed with its buttons, not with back or an outside tap.
        ssidDialog.setCancelable(false);
        ssidDialog.show();
    }

    /**
     * Sets the enabled state of the dialog's buttonL from whether ssid is empty and, when fill2ed
     * is true, writes ssid into the field with the cursor at its end.
     */
    protected void checkSsid(String ssid, boolean fill2ed) {
        try {
            EditText et;
            Button btn;

            et = (EditText) ssidDialog.findViewById(R.id.editInput);
            Logger.info(TAG, "checkSSID", "Trace: SSID change = " + ssid);
            if (et != null) {
                if ((btn = (Button) ssidDialog.findViewById(R.id.buttonL)) != null) {
                    // A null or empty ssid disables the button, but the field is still filled
                    // below when fill2ed is true, and a null ssid then throws into the catch.
                    if (ssid == null || ssid.length() == 0) {
                        btn.setEnabled(false);
                    }else {
                        btn.setEnabled(true);
                    }
                }
                // Only the first call fills the field; calls made from onTextEdited must not reset
                // what the user is typing.
                if (fill2ed) {
                    et.setText(ssid);
                    et.setSelection(ssid.length());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(TAG, "checkSSID", ex.getMessage());
        }
    }

    /**
     * Shows the security list with the band's current choice marked; picking none commits at once,
     * while any other row opens the password dialog first.
     */
    protected void showSecurityDialog(int band) {


        currentBand = band;

        // Built once and reused for both bands; updateSecurityChecks re-marks the radio icons
        // before each show.
        if ( this.securityItems == null) {
            this.securityItems = new ArrayList<HashMap<String, Object>>();
            for (int i = 0; i < this.securityTitles.length; ++i) {
                HashMap<String, Object> securityItem = new HashMap<String, Object>();
                securityItem.put("text", this.securityTitles[i]);

                // Row 0 gets the "none" label from resources and starts selected; the other rows
                // keep the titles from securityTitles.
                if (i == 0){
                    securityItem.put("text", getString(R.string.wifiSecurityNone));
                    securityItem.put("", R.drawable.radio_button_selected);
                }else{
                    securityItem.put("", R.drawable.radio_button_unselected);
                }

                this.securityItems.add(securityItem);
            }
        }

        // Marks the band's current row, taken from this fragment's last choice or else from the
        // stored F_AUTHENTICATION value.
        updateSecurityChecks(band);

        // The adapter binds "text" to textView1 and the "" key, the drawable id, to imageView1.
        CustomListDialogAdapter adapter = new CustomListDialogAdapter(this.getActivity(),
                this.securityItems, new String[] { "text", "" }, new int[] {
                R.id.textView1, R.id.imageView1 });

        // The single close button just dismisses; row taps go to onItemClick2.
        securityDialog = DialogHelper.createListDialog(
                getActivity(),
                getString(R.string.close), getString(R.string.wifiSecurity),
                adapter, new CustomDialog.TextListener() {
                    @Override
                    public void onViewClick(View view) {
                        try {
                            securityDialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Logger.error(TAG, "onAlertBtnClick", ex.getMessage());
                        }
                    }

                    // position is the list row, which doubles as the SECURITY_* index used by
                    // showPasswordDialog and applySecurity.
                    @Override
                    public void onItemClick2(AdapterView<?> parent, int position) {

                        try {
                            // Kept while the password dialog is open; the commit itself uses the
                            // security type passed on to showPasswordDialog.
                            pendingSecurityIndex = position;
                            securityDialog.dismiss();

                            // WEP and WPA rows need a key first, so the mode is not stored here;
                            // the password dialog commits it only after a valid key is confirmed.
                            if (position != SECURITY_NONE) {
                                showPasswordDialog(currentBand, pendingSecurityIndex);
                            }else {

                                // Choosing none needs no key, so the band's index is recorded and
                                // committed right away.
                                if (currentBand == RouterController.TYPE_WIRELESS.intValue()) { //2G
                                    securityIndex2g = position;
                                }else if(currentBand == RouterController.TYPE_WIRELESS_5G.intValue()) {
                                    securityIndex5g = position;
                                }

                                // Updates the shared list icons, then writes the mode and the row
                                // label for currentBand.
                                markSecuritySelected(position);
                                applySecurity(position);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Logger.error(TAG, "onAlertItemSelected", ex.getMessage());
                        }
                    }

                    @Override
                    public void onTextEdited(Editable txt) {

                    }
                }
        );
        securityDialog.setCancelable(false);
        securityDialog.show();
    }

    /**
     * Shows the cipher list with the band's stored type marked; picking a row stores position + 1
     * as that band's cipher type and refreshes its row.
     */
    protected void showCipherDialog(int band) {


        currentBand = band;

        // Built once and reused for both bands, with row 0 selected until updateCipherChecks
        // re-marks the rows.
        if ( this.cipherItems == null) {
            this.cipherItems = new ArrayList<HashMap<String, Object>>();
            for (int i = 0; i < this.cipherNames.length; ++i) {
                HashMap<String, Object> cipherItem = new HashMap<String, Object>();
                cipherItem.put("text", this.cipherNames[i]);

                if (i == 0){
                    cipherItem.put("", R.drawable.radio_button_selected);
                }else{
                    cipherItem.put("", R.drawable.radio_button_unselected);
                }

                this.cipherItems.add(cipherItem);
            }
        }

        // Re-marks the rows from the stored cipher type, since the list is shared by both bands.
        updateCipherChecks(band);

        CustomListDialogAdapter adapter = new CustomListDialogAdapter(this.getActivity(),
                this.cipherItems, new String[] { "text", "" }, new int[] {
                R.id.textView1, R.id.imageView1 });

        // Uses the same close label and title strings as the security dialog.
        cipherDialog = DialogHelper.createListDialog(
                this.getActivity(),
                getString(R.string.close), getString(R.string.wifiSecurity),
                adapter, new CustomDialog.TextListener() {
                    @Override
                    public void onViewClick(View view) {
                        try {
                            cipherDialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Logger.error(TAG, "onAlertBtnClick", ex.getMessage());
                        }
                    }

                    // Dismisses first, then stores the choice and updates the band's cipher row.
                    @Override
                    public void onItemClick2(AdapterView<?> parent, int position) {

                        try {
                            cipherDialog.dismiss();
                            if (currentBand == RouterController.TYPE_WIRELESS.intValue()) { //2G
                                securityIndex2g = position;
                            }else if(currentBand == RouterController.TYPE_WIRELESS_5G.intValue()) {
                                securityIndex5g = position;
                            }

                            // cipher types are stored 1-based
                            if (currentBand == RouterController.TYPE_WIRELESS.intValue()) { //2G
                                // For example, row 1 stores "2", which cipherLabel then shows as
                                // AES; any band other than 2G takes the advanced (5G) branch.
                                RouterSettings.getInstance().setBasicSetting(BasicKey.CIPHER_TYPE, String.valueOf((position+1)));
                            } else { //5G
                                RouterSettings.getInstance().setAdvancedSetting(AdvancedKey.CIPHER_TYPE, String.valueOf((position+1)));
                            }
                            // Redraws from the stored value, so the label comes from cipherLabel's
                            // mapping and not from cipherNames.
                            refreshCipher(currentBand);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Logger.error(TAG, "onAlertItemSelected", ex.getMessage());
                        }
                    }

                    @Override
                    public void onTextEdited(Editable txt) {

                    }
                }
        );
        cipherDialog.setCancelable(false);
        cipherDialog.show();

    }

    /**
     * Marks exactly one security row for the band, or none if the index is outside the list; does
     * nothing before the list is built.
     */
    private void updateSecurityChecks(int band){

        if( securityItems == null ) return;

        int checkedIndex = -1;

        // This fragment's own choice wins over the stored code, e.g. securityIndex2g = 1 marks WEP
        // even if "6" is stored; an unknown band leaves -1 and no row is marked.
        if (band == RouterController.TYPE_WIRELESS.intValue()) //2G
            checkedIndex = securityIndex2g >= 0 ? securityIndex2g : securityIndexOf(RouterSettings.getInstance().getBasicSetting(BasicKey.F_AUTHENTICATION));
        else if (band == RouterController.TYPE_WIRELESS_5G.intValue()) //5G
            checkedIndex = securityIndex5g >= 0 ? securityIndex5g : securityIndexOf(RouterSettings.getInstance().getAdvancedSetting(AdvancedKey.F_AUTHENTICATION));

        // Overwrites the drawable id of every row, so a mark left from the other band is cleared.
        for (int i = 0; i < securityItems.size(); ++i) {
            HashMap<String, Object> securityItem = securityItems.get(i);

            if (checkedIndex == i)
                securityItem.put("", R.drawable.radio_button_selected);
            else
                securityItem.put("", R.drawable.radio_button_unselected);
        }
    }

    /**
     * Marks the cipher row for the band's stored type; does nothing before the list is built.
     */
    private void updateCipherChecks(int band){

        if( cipherItems == null ) return;

        // Stored types are 1-based while rows are 0-based: "3" marks row 2, and a failed read (-1)
        // gives -2 so no row is marked.
        int checkedIndex = readCipherType(band) - 1;

        for (int i = 0; i < cipherItems.size(); ++i) {
            HashMap<String, Object> cipherItem = cipherItems.get(i);

            if (checkedIndex == i)
                cipherItem.put("", R.drawable.radio_button_selected);
            else
                cipherItem.put("", R.drawable.radio_button_unselected);
        }
    }

    /**
     * Reads the band's stored cipher type as an int; any band that is not 2G reads the 5G value.
     */
    private static int readCipherType(int band){
        int checkedIndex = -1;
        try {
            if (band == RouterController.TYPE_WIRELESS.intValue()) //2G
                checkedIndex = Integer.valueOf(
                        RouterSettings.getInstance().getBasicSetting(BasicKey.CIPHER_TYPE));
            else // 5G
                checkedIndex = Integer.valueOf(
                        RouterSettings.getInstance().getAdvancedSetting(AdvancedKey.CIPHER_TYPE));
        } catch (Exception e) {
            // A missing or non-numeric value is printed and -1 is returned.
            e.printStackTrace();
        }
        return checkedIndex;
    }

    /**
     * Opens the key dialog for WEP or WPA; confirming a valid key stores it, commits the security
     * mode for currentBand and shows the key on the band's row. SECURITY_NONE opens nothing.
     */
    protected void showPasswordDialog(int band, final int securityType) {

        currentBand = band;

        if (securityType != SECURITY_NONE) {
            final String passwordHint = passwordHint(securityType);

            // The dialog has a single done button, whose clicks come to onViewClick without an id
            // check.
            passwordDialog = DialogHelper.createPasswordDialog(
                    getActivity(),
                    getString(R.string.doneSet),
                    getString(R.string.wifiPassword),
                    passwordHint, new CustomDialog.TextListener() {
                        @Override
                        public void onViewClick(View view) {
                            try {
                                EditText et = (EditText) passwordDialog.findViewById(R.id.editInput);
                                if (et != null) {
                                    String txt = et.getText().toString();
                                    Logger.info(TAG, "onAlertBtnClick", "Trace: get input password, length = " + txt.length());
                                    // An invalid length returns early and leaves the dialog open,
                                    // so no key or mode is stored.
                                    if(isInvalidPassword(securityType, txt)){
                                        return;
                                    }
                                    // do apply password setting
                                    if (currentBand == RouterController.TYPE_WIRELESS.intValue()) { //2G
                                        if (securityType == SECURITY_WEP) {
                                            // The key length picks F_WEP_LEN: 5 characters gives
                                            // "0", anything else, i.e. 13 after the length check,
                                            // gives "1".
                                            String confirmKey = txt.length() == 5 ? "0" : "1";
                                            RouterSettings.getInstance().setBasicSetting(BasicKey.F_WEP_LEN, confirmKey);
                                            RouterSettings.getInstance().setBasicSetting(BasicKey.F_WEP, txt);
                                        }else if(securityType == SECURITY_WPA) {
                                            RouterSettings.getInstance().setBasicSetting(BasicKey.F_WPS_PSK, txt);
                                        }

                                    } else if (currentBand == RouterController.TYPE_WIRELESS_5G.intValue()) { // 5G
                                        if (securityType == SECURITY_WEP) {
                                            String confirmKey = txt.length() == 5 ? "0" : "1";
                                            RouterSettings.getInstance().setAdvancedSetting(AdvancedKey.F_WEP_LEN, confirmKey);
                                            RouterSettings.getInstance().setAdvancedSetting(AdvancedKey.F_WEP, txt);
                                        }else if(securityType == SECURITY_WPA) {
                                            RouterSettings.getInstance().setAdvancedSetting(AdvancedKey.F_WPS_PSK, txt);
                                        }
                                    }
                                    // The mode is committed only after the key is stored, so the
                                    // band never gets WEP or WPA without the key just entered.
                                    if (currentBand == RouterController.TYPE_WIRELESS.intValue()) {
                                        securityIndex2g = securityType;
                                        markSecuritySelected(securityIndex2g);
                                        applySecurity(securityIndex2g);
                                    } else if (currentBand == RouterController.TYPE_WIRELESS_5G.intValue()) {
                                        securityIndex5g = securityType;
                                        markSecuritySelected(securityIndex5g);
                                        applySecurity(securityIndex5g);
                                    }

                                    // Shows the entered key on the band's password row without
                                    // reading it back from the settings.
                                    String psk = et.getText().toString();
                                    if (currentBand == RouterController.TYPE_WIRELESS.intValue()) {
                                        passwd2gText.setText(psk);
                                    } else if (currentBand == RouterController.TYPE_WIRELESS_5G.intValue()) {
                                        passwd5gText.setText(psk);
                                    }

                                    passwordDialog.dismiss();
                                } else {
                                    passwordDialog.dismiss();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Logger.error(TAG, "onAlertBtnClick", ex.getMessage());
                            }
                        }

                        @Override
                        public void onItemClick2(AdapterView<?> parent, int position) {

                        }

                        @Override
                        public void onTextEdited(Editable txt) {
                            checkPassword(securityType, txt.toString(), false);
                        }
                    });

            // Starts with an empty key, so the done button is disabled for WEP and WPA until a
            // valid length is typed, and the hint is set.
            checkPassword(securityType, "", true);

            passwordDialog.show();
        }
    }

    /**
     * Marks the given row as the only selected one in the shared security list; an index outside
     * the list clears every mark. Does nothing before the list is built.
     */
    protected void markSecuritySelected(int index){

        if( securityItems == null ) return;

        for (int i = 0; i < securityItems.size(); ++i) {
            HashMap<String, Object> securityItem = securityItems.get(i);

            if (index == i)
                securityItem.put("", R.drawable.radio_button_selected);
            else
                securityItem.put("", R.drawable.radio_button_unselected);
        }
    }

    /**
     * Commits a security row for currentBand: the row label comes from securityNameAt, and the
     * value written to F_AUTHENTICATION of the basic (2G) or advanced (5G) settings comes from the
     * switch below.
     */
    protected void applySecurity(int index){
        String securityVal = "";
        switch (index) {
            case 0: securityVal = ""; break;
            case 1: securityVal = ""; break;
            case 2: securityVal = ""; break;
            default: break;
        }
        // A band code matching neither type changes neither the label nor the stored value.
        if (currentBand == RouterController.TYPE_WIRELESS.intValue()) {
            security2gText.setText(securityNameAt(index));
            RouterSettings.getInstance().setBasicSetting(BasicKey.F_AUTHENTICATION, securityVal);
        }else if (currentBand == RouterController.TYPE_WIRELESS_5G.intValue()) {
            wifi5gSecurityText.setText(securityNameAt(index));
            RouterSettings.getInstance().setAdvancedSetting(AdvancedKey.F_AUTHENTICATION, securityVal);
        }
    }

    /**
     * Maps a list row to its label: 0 none, 1 WEP, 2 WPA/WPA2; other rows give "". Row 2 shows the
     * combined label, while a stored "2" is shown as WPA by securityLabel.
     */
    private String securityNameAt(int securityIndex){
        String securityStr = "";
        switch (securityIndex) {
            case 0: securityStr = getString(R.string.wifiSecurityNone); break;
            case 1: securityStr = getString(R.string.STR_WEP); break;
            case 2: securityStr = getString(R.string.STR_WPAWPA2); break;
            default: break;
        }
        return securityStr;
    }

    /**
     * WEP gets its own hint; every other type, WPA included, gets the shared WPA-family hint.
     */
    private String passwordHint(int securityType){
        return securityType == SECURITY_WEP ? getString(R.string.securityType1Hint) : getString(R.string.securityType246Hint);
    }

    /**
     * True when the key length breaks the rule for the type: WEP needs exactly 5 or 13 characters,
     * WPA 8 to 63. Any other type accepts any length, even empty, and a null password throws.
     */
    protected static boolean isInvalidPassword(int securityType, String password){
        if (securityType == 1) {
            //wep 	Password default in 5 or 13 ASCII
            if (password.length() != 5 && password.length() != 13) {
                return true;
            }
        } else if (securityType == 2) {
            //wpa 	Password default in 8-63 ASCII
            if (password.length() < 8 || password.length() > 63) {
                return true;
            }
        }
        return false;
    }

    /**
     * Folds a stored F_AUTHENTICATION code into a list row: 0 to none, 1 to WEP, and 2, 4 and 6
     * all to the WPA row.
     */
    protected static int securityIndexOf(final String securityVal){
        int index = 0;
        // A number with no case keeps index 0 (none); a non-numeric or null string throws
        // NumberFormatException.
        switch (Integer.valueOf(securityVal)) {
            case 0: index = 0; break;//disable
            case 1: index = 1; break;//wep
            case 2: index = 2; break;//wpa
            case 4: index = 2; break;//wpa2
            case 6: index = 2; break;//wpa/wpa2
        }

        return index;
    }

    /**
     * Enables the done button only for a valid password:
     * 1: wep 	5 or 13 characters
     * 2: wpa 	8-63 characters
     */
    protected void checkPassword(int securityType, String password, boolean fill2ed) {
        // Safe to call before the dialog exists; it then returns without doing anything.
        try {
            if (passwordDialog == null) {
                return;
            }

            EditText et;
            Button btn;

            et = (EditText) passwordDialog.findViewById(R.id.editInput);
            Logger.info(TAG, "checkPassword", "Trace: Password changed");
            if (et != null) {
                // The done button is looked up as btnDone, and its state follows
                // isInvalidPassword, e.g. a 12-character WEP key keeps it disabled.
                if ((btn = (Button) passwordDialog.findViewById(R.id.btnDone)) != null) {
                    if (isInvalidPassword(securityType, password)) {
                        btn.setEnabled(false);
                    } else {
                        btn.setEnabled(true);
                    }
                }
                // Only the first call sets the hint; calls from onTextEdited pass false and just
                // recheck the length.
                if (fill2ed){
                    et.setHint(passwordHint(securityType));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(TAG, "checkPassword", ex.getMessage());
        }
    }
}
