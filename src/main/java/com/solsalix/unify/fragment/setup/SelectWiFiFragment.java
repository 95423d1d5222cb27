/*
 * Lets the user pick the Wi-Fi network a device should join during setup, and routes the choice to
 * a password, connecting or manual-entry screen. The network list comes from one of three sources,
 * chosen by wizardData: a Bluetooth LE access-point request, a survey by ADProtocolManager, or an
 * HTTP wireless-list call made through ConnectionManager against the device. Each source's
 * callback posts a numbered message to MessageHandler, which builds itemList on the thread that
 * created it: 2903 rebuilds from ConnectionManager.networks, 2904 from a list of maps, and 2905
 * shows a scan-failed dialog. Every list ends with an extra entry for typing another network. A
 * tap at a position reads the same position in the source list the rows were built from.
 */
package com.solsalix.unify.fragment.setup;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarano.framework.camera.control.ConnectionManager;
import com.drarano.framework.dcp.DcpDevice;
import com.drarano.framework.http.ConnectionConfig;
import com.drarano.framework.profile.CameraType;
import com.drarano.framework.profile.DeviceInfo;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.log.Logger;
import com.drarano.omna.R;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.ble.ApListParser;
import com.solsalix.unify.ble.BleController;
import com.solsalix.unify.ble.ResultCallback;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.setup2.SetupConfig;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also receives two kinds of callbacks: Bluetooth LE scan results via onResult(int, Object), and
 * string messages from child screens via onResult(Fragment, Object).
 */
public final class SelectWiFiFragment extends ViewReadyFragment implements BaseFragment.FragmentCallback, ResultCallback {
    public final String tag = "SelectWiFi";

    /**
     * Rows shown by the list. The adapter is given this same list instance, so clearing and
     * refilling it and then calling setData or notifyDataSetChanged is enough to refresh the view.
     */
    List<HashMap<String, Object>> itemList = new ArrayList<>();
    ListView wifiListView;
    ImageView refreshButton;

    WifiListAdapter listAdapter;
    /**
     * Networks for the HTTP path, in the same order as the rows built from them, so a row position
     * indexes this list directly.
     */
    List<DeviceInfo> m_WifiList;
    /**
     * Row that shows the check mark, or -1 when no row is checked.
     */
    int selectedIndex = -1;
    CameraType deviceType;
    CustomDialog popupDialog;
    ADProtocolManager wifiScanner;
    Handler handler;
    int clickedIndex = -1;
    SetupConfig wizardData;
    /**
     * Starts false and is only ever cleared in this class. When it is true at view creation in BLE
     * mode, the network the phone is on is offered first and the scan is deferred until the
     * password screen reports FragmentDestroy.
     */
    boolean pendingAutoConnect = false;
    /**
     * Set once a child screen reports changeWiFi, so the deferred scan does not run after a
     * network has been chosen.
     */
    boolean wifiChanged = false;
    /**
     * True when wizardData.flags has the FLAG_DA bit, which selects the ADProtocolManager survey
     * path wherever BLE mode does not apply.
     */
    boolean wizardMode = false;
    /**
     * Survey results, kept so a tap can read the same position back as the full network map.
     */
    ArrayList<HashMap<String, Object>> wifiNetworks;
    /**
     * Bluetooth LE access-point maps, kept for the same position lookup when a row is tapped in
     * BLE mode.
     */
    ArrayList<HashMap<String, Object>> apList;

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_add_select_wifi;
    }

    @Override
    protected final FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
        return null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        try {
            wifiListView = (ListView) rootView.findViewById(R.id.listWifi);

            refreshButton = (ImageView)rootView.findViewById(R.id.imgRefresh);
            // A refresh always starts a new request, even on the HTTP path, where scanOrConnect
            // would otherwise reuse the list cached in ConnectionManager.
            refreshButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Clears the check mark, because row positions may no longer match after the
                    // reload.
                    selectedIndex = -1;
                    loadWifiList();
                }
            });

            wifiListView.setOnItemClickListener(new ItemClickListener());
            wifiListView.setDivider(new ColorDrawable(getResources().getColor(R.color.dark_gray_99)));
            wifiListView.setDividerHeight(1);

            // The Handler binds to the looper of the thread running onCreateView, so results from
            // scan callbacks are applied to views on that thread.
            handler = new MessageHandler(this);

            // Every mode decision below depends on this object; if it is missing, the cast or the
            // field access throws, and the catch leaves the view with no list and no scan.
            wizardData = (SetupConfig) getValue2("id_wizard_data");
            deviceType = wizardData.deviceType;

            wizardMode = (wizardData.flags & SetupConfig.FLAG_DA) > 0;

            // Auto-connect path: the current network's security details are handed straight to the
            // password screen, which reports back through onResult(Fragment, Object).
            if (pendingAutoConnect && wizardData.label.equalsIgnoreCase(SetupConfig.bleMode)) {
                HashMap<String, Object> apProfile = getCurrentWifiInfo();
                // The SSID is read before the emptiness check, so it is null when no scan result
                // matched. That case falls through to a normal scan.
                String ssid = (String) apProfile.get("ssid");

                if (!apProfile.isEmpty()) {
                    WifiPasswordFragment fragment = new WifiPasswordFragment();
                    fragment.ssid = ssid;
                    fragment.securityParams = apProfile;
                    fragment.callback = this;
                    addFragmentWithAnim(fragment, "WiFiPassword", R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);

                    // Returns before scanOrConnect, so no list request is made until the password
                    // screen sends FragmentDestroy.
                    return v;
                }
            }

            // Runs on first view creation and again from onResult when a deferred auto-connect is
            // cancelled.
            scanOrConnect();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }

    /**
     * Chooses the list source. BLE and survey modes always request a fresh list. The HTTP path
     * first configures ConnectionManager to reach the device and then reuses its cached networks
     * if there are any.
     */
    private void scanOrConnect() {
        // Scan available WiFi Networks.
        if (wizardData.label.equalsIgnoreCase(SetupConfig.bleMode)) {
            // Get the WiFi List.
            loadWifiList();
        } else if (wizardMode) {
            // Get the WiFi List.
            loadWifiList();
        } else {
            // Defaults for the device's own access point: user admin, soft-AP host and port, SSL
            // port 443, and an empty password. These are kept when no discovered device is stored.
            ConnectionConfig config = new ConnectionConfig();
            config.username = "admin";
            config.host = SetupConfig.softApHost();
            config.port = SetupConfig.softApPort();
            config.sslPort = 443;
            config.password = "";

            // The device found during discovery, if it is a DcpDevice, supplies the address, ports
            // and password instead.
            Object device = getValue2("id_discover_device");

            try {
                if (device instanceof DcpDevice) {
                    DcpDevice dcpDevice = (DcpDevice) device;
                    config.host = dcpDevice.localAddress;

                    // While setup is pending, the password stored in wizardData.detail takes the
                    // place of the device's pin.
                    if (wizardData.pending) {
                        config.password = wizardData.detail;
                    } else {
                        config.password = dcpDevice.pin;
                    }

                    // The port strings are parsed after host and password are set. A non-numeric
                    // port throws into the catch, leaving the device host and password with the
                    // default ports.
                    config.port = Integer.valueOf(dcpDevice.httpPort);
                    config.sslPort = Integer.valueOf(dcpDevice.httpsPort);

                } else {
                    config.host = SetupConfig.softApHost();
                    config.port = SetupConfig.softApPort();
                    config.sslPort = 443;
                    config.password = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            config.mode = ConnectionConfig.ProtocolMode.HTTP;

            // Configuration must be set on the shared ConnectionManager before getWirelessList or
            // updateList, both of which use it.
            ConnectionManager.getInstance().setConfig(config);
            ConnectionManager.getInstance().model = deviceType;

            // A cached list that is null or empty triggers a new request. Otherwise the rows are
            // rebuilt from the cache with no network call.
            if (ConnectionManager.getInstance().networks == null || ConnectionManager.getInstance().networks.size() == 0) {
                // Get the WiFi List.
                loadWifiList();
            } else {
                // Update the WiFi List.
                updateList();
            }
        }
    }

    /**
     * Builds the security profile of the network the phone is connected to by finding the first
     * scan result with the same SSID. It returns an empty map when none matches or when the
     * network's frequency is not allowed. A match yields ssid, mode "0", and security and
     * encryption codes taken from the capabilities string.
     */
    private HashMap<String, Object> getCurrentWifiInfo() {
        HashMap<String, Object> map = new HashMap<String, Object>();

        WifiManager wifiManager = (WifiManager) getActivity().getSystemService("wifi");
        String strCurSsid = "";

        // When Wi-Fi is not enabled, strCurSsid keeps its initial value and no connection info is
        // read.
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            strCurSsid = wifiInfo.getSSID();

            // WifiInfo.getSSID wraps UTF-8 names in double quotes, while ScanResult.SSID does not,
            // so the quotes are stripped before comparing. For example, the quoted form of HomeNet
            // becomes HomeNet.
            if (strCurSsid.startsWith("\"") && strCurSsid.endsWith("\"")) {
                strCurSsid = strCurSsid.substring(1, strCurSsid.length() - 1);
            }
        }

        List<ScanResult> scanResults = wifiManager.getScanResults();
        Logger.info(tag, "getCurrentBleWirelessInfo", "get scanList size = " + scanResults.size());

        for (int i = 0; i < scanResults.size(); i++) {
            ScanResult scanResults_ = scanResults.get(i);
            Logger.info(tag, "getCurrentBleWirelessInfo", "SSID = " + scanResults_.SSID + ", Index = " + i);

            // Only the first result with this SSID is checked; the loop breaks after it whether or
            // not a profile is stored.
            if (scanResults_.SSID.equals(strCurSsid)) {
                String strSecurity = "0";
                String strEncryption = "0";
                boolean bSupportedFreq = false;

                // Frequencies up to 5000 MHz are always accepted; higher ones only if the selected
                // entry supports feature 3. For example, 2437 passes, and 5180 depends on that
                // feature.
                if (scanResults_.frequency <= 5000) {
                    bSupportedFreq = true;

                } else if (wizardData.selectedEntry.supportsFeature(3)) {
                    bSupportedFreq = true;
                }

                // Breaking here leaves the map empty, which the caller treats as no usable current
                // network.
                if (!bSupportedFreq) {
                    Logger.debug(tag, "getCurrentBleWirelessInfo", "Device does not support this frequency " + scanResults_.frequency);
                    break;
                }

                // Capabilities containing WEP set security "2" and encryption "1". Strings with
                // neither WEP nor a PSK scheme keep "0" for both.
                if (scanResults_.capabilities.contains("WEP")) {
                    strSecurity = "2";
                    strEncryption = "1";

                } else if (scanResults_.capabilities.contains("WPA-PSK") || scanResults_.capabilities.contains("WPA2-PSK")) {
                    if (scanResults_.capabilities.contains("WEP")) {
                        strSecurity = "2";

                    } else if (scanResults_.capabilities.contains("WPA2-PSK")) {
                        strSecurity = "4";

                    } else if (scanResults_.capabilities.contains("WPA-PSK")) {
                        strSecurity = "3";
                    }

                    String scheme = "";

                    if (scanResults_.capabilities.contains("WPA2-PSK")) {
                        scheme = "WPA2-PSK";
                    } else if (scanResults_.capabilities.contains("WPA-PSK")) {
                        scheme = "WPA-PSK";
                    }

                    // The cipher is read from the scheme token up to its closing bracket. For
                    // example, [WPA2-PSK-CCMP][ESS] gives WPA2-PSK-CCMP, which contains CCMP and
                    // sets encryption "2"; [WPA-PSK-TKIP] gives encryption "3".
                    int index = scanResults_.capabilities.indexOf(scheme);
                    String part = scanResults_.capabilities.substring(index, scanResults_.capabilities.indexOf("]", index));

                    if (part.contains("CCMP")) {
                        strEncryption = "2";

                    } else {
                        strEncryption = "3";
                    }
                }

                // Keys match those read back by the password screen as securityParams.
                map.put("ssid", strCurSsid);
                map.put("mode", "0");
                map.put("security", strSecurity);
                map.put("encryption", strEncryption);

                break;
            }
        }

        return map;
    }

    /**
     * Starts an asynchronous list request for the current mode and shows a progress indicator.
     * Each outcome is reported to the handler as 2903, 2904 or 2905, and those cases dismiss the
     * progress indicator.
     */
    final void loadWifiList() {
        Logger.debug(tag, "getWirelessList", " ");

        showProgress("");

        if (wizardData.label.equalsIgnoreCase(SetupConfig.bleMode)) {
            BleController bleController = BleController.getInstance(getActivity());
            // The listener must be set before the request so the AP list reply reaches
            // onResult(int, Object).
            bleController.listener = this;

            if (bleController.mBLEdevice != null) {
                bleController.mBLEdevice.requestApList(true);
            } else {
                // With no Bluetooth LE device connected, this fails at once with the scan-failed
                // dialog rather than waiting.
                handler.sendEmptyMessage(2905);
            }
        } else if (wizardMode) {
            ADProtocolManager.WlanSurveyCallback callback = new ADProtocolManager.WlanSurveyCallback() {

                @Override
                public void onSurveyResult(ArrayList<HashMap<String, Object>> results) {
                    // Scan succeeded!
                    wifiNetworks = results;
                    // The list is stored in wifiNetworks before posting, so a tap after the rows
                    // appear can index it.
                    handler.sendMessage(Message.obtain(handler, 2904, results));
                }

                @Override
                public void onSurveyError(int errorCode) {
                    // Scan failed!
                    Logger.error(tag, "onScanFailed", "error = " + errorCode);

                    handler.sendEmptyMessage(2905);
                }

                @Override
                public void onSurveyDone() {
                    // Scan has timed out.
                    Logger.error(tag, "onScanTimeout", "");

                    handler.sendEmptyMessage(2905);
                }
            };

            wifiScanner = ADProtocolManager.getInstance(getActivity());
            wifiScanner.startWlanSurvey(callback);
        } else {
            // The callback stores the result both in the shared cache, which scanOrConnect reuses
            // on the next view creation, and in m_WifiList, which the click handler indexes.
            ConnectionManager.getInstance().getWirelessList(new ConnectionManager.OnWirelessListListener() {

                @Override
                public void onNetworks(ArrayList<DeviceInfo> result) {
                    // A null result counts as failure and leaves the cached list unchanged.
                    if (result == null) {
                        try {
                            Logger.debug(tag, "getWirelessList", " No Wifi Network");
                            handler.sendEmptyMessage(2905);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }

                    Logger.debug(tag, "getWirelessList", " update wireless List ");
                    ConnectionManager.getInstance().networks = result;
                    m_WifiList = result;

                    // An empty list is cached but reported as failure, so the user sees the
                    // scan-failed dialog rather than a list with only the manual entry.
                    if (result.size() > 0) {
                        handler.sendEmptyMessage(2903);
                    } else {
                        Logger.debug(tag, "getWirelessList", " get No wifi Network ");
                        handler.sendEmptyMessage(2905);
                    }
                }
            });
        }
    }

    /**
     * Leaves the list once the BLE network is chosen, the way the password screen does: back to
     * DeviceConnecting while setup is pending, otherwise to DeviceProfile.
     */
    final void nextStep() {
        // The changeWiFi message is the one onResult(Fragment, Object) records in wifiChanged, and
        // it is sent before the back stack is popped.
        if (callback != null) {
            callback.onResult(this, "changeWiFi");
        }
        if (wizardData.pending) {
            popBackStackTo("DeviceConnecting");
        } else {
            popBackStackTo("DeviceProfile");
        }
    }

    /**
     * Rebuilds the rows from ConnectionManager.networks, which must be non-null here; a null list
     * throws into the catch and the rows are left cleared. Each row stores drawable ids for the
     * lock and signal icons, or 0 to hide one. The progress indicator is dismissed even if
     * building fails.
     */
    private void updateList() {
        m_WifiList = ConnectionManager.getInstance().networks;
        itemList.clear();
        try {
            int i = 0;
            while (i < m_WifiList.size()) {
                HashMap<String, Object> item = new HashMap<String, Object>();
                DeviceInfo profile = m_WifiList.get(i);

                String item_name = profile.ssid;
                Integer item_lock = R.drawable.setup_lock;
                // A network is shown locked unless encryptionMode is "none" in any case.
                // encryption is checked only when encryptionMode is null; if both are null, the
                // lock shows.
                if (profile.encryptionMode != null) {
                    if (profile.encryptionMode.compareToIgnoreCase("none") == 0) {
                        item_lock = 0;
                    }
                } else {
                    if (profile.encryption != null && profile.encryption.compareToIgnoreCase("none") == 0) {
                        item_lock = 0;
                    }
                }

                // Signal is put into quarters. For example, 20 gives one bar, 40 two, 60 three,
                // and 90 four. Values of 25, 50 and 75 fall into the lower bucket.
                int signal = profile.signal;
                Integer item_signal = R.drawable.setup_wifi_1;
                if (signal <= 25) {
                    item_signal = R.drawable.setup_wifi_1;
                } else if (signal <= 50) {
                    item_signal = R.drawable.setup_wifi_2;
                } else if (signal <= 75) {
                    item_signal = R.drawable.setup_wifi_3;
                } else {
                    item_signal = R.drawable.setup_wifi_4;
                }

                Logger.info(tag, "updateList", profile.ssid + " " + profile.encryptionMode + "  " + profile.signal + "  " + profile.mode);

                item.put("ssid", item_name);
                item.put("lock", item_lock);
                item.put("signal", item_signal);
                itemList.add(item);

                i++;
            }

            // Entry for entering another network by hand
            HashMap<String, Object> confusedSsid = new HashMap<String, Object>();
            confusedSsid.put("ssid", getString(R.string.item_other));
            // A lock and signal of 0 make the adapter hide both icons on the manual-entry row.
            confusedSsid.put("lock", 0);
            confusedSsid.put("signal", 0);
            itemList.add(confusedSsid);

            // The adapter is created on the first build and reused afterwards so the list keeps
            // its position.
            if (listAdapter == null) {
                listAdapter = new WifiListAdapter(getActivity(), itemList);
                wifiListView.setAdapter(listAdapter);

            } else {
                listAdapter.setData(itemList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        dismissProgress();
    }

    /**
     * Binds each row map to a list item. ssid is text, while lock and signal are drawable resource
     * ids, where 0 means the icon is hidden. A check mark appears on the row equal to
     * selectedIndex.
     */
    final class WifiListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<HashMap<String, Object>> items;

        /**
         * Cached on each recycled row view through setTag so findViewById runs only when a view is
         * first inflated.
         */
        final class ViewHolder {
            public TextView ssidText;
            public ImageView lockIcon;
            public ImageView signalIcon;
            public ImageView checkIcon;
        }

        public WifiListAdapter(Context context, List<HashMap<String, Object>> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        /**
         * A null list is ignored, keeping the current rows.
         */
        public final void setData(List<HashMap<String, Object>> items) {
            if (items != null) {
                this.items = items;
                this.notifyDataSetChanged();
            }
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A null convertView means no recycled view, so one is inflated and its holder stored;
            // otherwise the stored holder is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.fragment_add_wifi_list_item, null);

                holder.ssidText = (TextView) convertView.findViewById(R.id.wifi_ssid);
                holder.lockIcon = (ImageView) convertView.findViewById(R.id.wifi_lock);
                holder.signalIcon = (ImageView) convertView.findViewById(R.id.wifi_signal);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.wifi_checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                holder.ssidText.setText((String) items.get(position).get("ssid"));

                // Unboxing assumes every row has a lock value. A missing one throws and is caught,
                // leaving that row partly bound.
                Integer isLock = (Integer) items.get(position).get("lock");
                if (isLock == 0) {
                    holder.lockIcon.setVisibility(View.INVISIBLE);
                } else {
                    holder.lockIcon.setVisibility(View.VISIBLE);
                    holder.lockIcon.setImageResource(isLock);
                }

                int signal = (Integer) items.get(position).get("signal");
                if (signal == 0) {
                    holder.signalIcon.setVisibility(View.INVISIBLE);
                } else {
                    holder.signalIcon.setVisibility(View.VISIBLE);
                    holder.signalIcon.setImageResource(signal);
                }

                // Visibility is set in both branches because recycled views keep the state from
                // the row they showed before.
                if (selectedIndex == position) {
                    holder.checkIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.checkIcon.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }

    /**
     * These base-class button hooks are empty, so those clicks do nothing on this screen.
     */
    @Override
    protected final void onOkClick() {}

    @Override
    protected final void onBottomLeftClick() {}

    @Override
    protected final void onBottomRightClick() {}

    @Override
    protected final void onLeftClick() {}

    @Override
    protected final void onRightClick() {}

    /**
     * Bluetooth LE replies from BleController. The AP list is stored in apList before posting 2904
     * so taps can index it. A failure posts 2905, and other keys are ignored.
     */
    @Override
    public final void onResult(int key, Object result) {
        try {
            if (key == BleController.msgApInfo) {
                apList = ((ApListParser) result).apList;
                handler.sendMessage(Message.obtain(handler, 2904, apList));
            } else if (key == BleController.msgFail) {
                handler.sendEmptyMessage(2905);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Messages from child screens. FragmentDestroy runs the deferred scan once, only while
     * auto-connect is still pending and no network was chosen. changeWiFi marks that a network was
     * chosen.
     */
    @Override
    public final void onResult(Fragment sourceFragment, Object data) {
        try {
            if (data != null && data instanceof String) {
                String message = (String) data;
                if (message.equals("FragmentDestroy")) {
                    if (pendingAutoConnect && !wifiChanged) {
                        // Clearing the flag first stops a second FragmentDestroy from starting
                        // another scan.
                        pendingAutoConnect = false;
                        scanOrConnect();
                    }
                } else if (message.equals("changeWiFi")) {
                    wifiChanged = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onDestroy() {
        // This runs before super.onDestroy to detach from the shared BleController, on which
        // loadWifiList set this fragment as listener.
        BleController.getInstance(getActivity()).removeListener(this);

        super.onDestroy();
    }

    /**
     * Static with a weak reference so queued messages do not keep a destroyed fragment alive. Once
     * the fragment is collected, messages are dropped.
     */
    static final class MessageHandler extends Handler {
        private final WeakReference<SelectWiFiFragment> fragmentRef;

        public MessageHandler(SelectWiFiFragment fragment) {
            fragmentRef = new WeakReference<SelectWiFiFragment>(fragment);
        }

        @Override
        public final void handleMessage(Message msg) {
            SelectWiFiFragment fragment = fragmentRef.get();

            if (fragment != null) {
                try {
                    switch (msg.what) {
                        // Scan failure: the progress indicator is hidden and one shared dialog is
                        // shown, with an OK button only because the negative text is empty.
                        case 2905:
                            String title = fragment.getString(R.string.pop_title_scan_failed);
                            String message = fragment.getString(R.string.pop_msg_try_again);
                            String positiveBtnText = fragment.getString(R.string.pop_btn_ok);
                            String negativeBtnText = "";

                            fragment.dismissProgress();

                            // The dialog is created on the first failure and reused, so repeated
                            // failures do not stack new dialogs.
                            if (fragment.popupDialog == null) {
                                fragment.popupDialog = ((BaseDialogActivity) fragment.getActivity()).createAlertDialog(title, message, positiveBtnText, negativeBtnText, true, false, new CustomDialog.ClickListener() {

                                    @Override
                                    public void onViewClick(View v) {
                                        switch (v.getId()) {
                                            case R.id.buttonTop:
                                                // Only the buttonTop view dismisses the dialog;
                                                // other view ids are ignored.
                                                fragment.popupDialog.dismiss();
                                                break;
                                        }
                                    }

                                    @Override
                                    public void onItemClick2(AdapterView<?> parent, int position) {
                                    }

                                });
                            }

                            fragment.popupDialog.show();

                            break;

                        // HTTP path: the networks are already in ConnectionManager.networks, so
                        // the message carries no list.
                        case 2903:
                            fragment.updateList();
                            break;

                        // BLE and survey path: msg.obj holds the list of network maps. Rows are
                        // appended in the same order, so row positions follow list positions.
                        case 2904:
                            ArrayList<HashMap<String, Object>> apInfo = (ArrayList<HashMap<String, Object>>) msg.obj;
                            // Cleared up front, so if msg.obj is null the list ends up empty and
                            // the manual-entry row is not added.
                            fragment.itemList.clear();

                            try {
                                for (int i = 0; i < apInfo.size(); i++) {
                                    try {
                                        HashMap<String, Object> apProfile = apInfo.get(i);
                                        String item_name = (String) apProfile.get("ssid");

                                        try {
                                            // SSIDs arrive URL-encoded. For example, My%20Net
                                            // becomes My Net, and a plus sign also becomes a
                                            // space. If decoding fails, the raw name is kept.
                                            item_name = URLDecoder.decode(item_name, "utf-8");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // String.valueOf accepts both value types. Survey entries
                                        // hold Integer values (cast at the wizard-mode click),
                                        // while BLE entries hold Strings. An entry whose signal is
                                        // not numeric is kept and shown with the lowest bar.
                                        String security = String.valueOf(apProfile.get("encryption"));
                                        String signal = String.valueOf(apProfile.get("signal"));

                                        HashMap<String, Object> item = new HashMap<String, Object>();

                                        Integer item_lock = R.drawable.setup_lock;
                                        // A network is shown unlocked only when its encryption
                                        // value prints as "0". A missing value prints as null, so
                                        // that network shows the lock.
                                        if (security.equals("0")) {
                                            item_lock = 0;
                                        }

                                        Integer item_signal = R.drawable.setup_wifi_1;
                                        int myInt = 0;
                                        try {
                                            myInt = Integer.valueOf(signal);
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                        // The same quarter buckets as updateList, so 0 from a
                                        // failed parse shows one bar.
                                        if (myInt <= 25) {
                                            item_signal = R.drawable.setup_wifi_1;
                                        } else if (myInt <= 50) {
                                            item_signal = R.drawable.setup_wifi_2;
                                        } else if (myInt <= 75) {
                                            item_signal = R.drawable.setup_wifi_3;
                                        } else {
                                            item_signal = R.drawable.setup_wifi_4;
                                        }

                                        item.put("ssid", item_name);
                                        item.put("lock", item_lock);
                                        item.put("signal", item_signal);
                                        fragment.itemList.add(item);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Entry for entering another network by hand
                                HashMap<String, Object> confusedSsid = new HashMap<String, Object>();
                                confusedSsid.put("ssid", fragment.getString(R.string.item_other));
                                confusedSsid.put("lock", 0);
                                confusedSsid.put("signal", 0);
                                fragment.itemList.add(confusedSsid);

                                // The adapter is shared with updateList, so whichever path runs
                                // first creates it.
                                if (fragment.listAdapter == null) {
                                    fragment.listAdapter = fragment.new WifiListAdapter(fragment.getActivity(), fragment.itemList);
                                    fragment.wifiListView.setAdapter(fragment.listAdapter);
                                } else {
                                    fragment.listAdapter.setData(fragment.itemList);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            fragment.dismissProgress();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                super.handleMessage(msg);
            }
        }
    }

    /**
     * Routes a tapped row to the next screen. The last row opens manual entry. Any other row looks
     * up the same position in the list for the current mode and opens the connecting screen for an
     * open network or the password screen otherwise.
     */
    private final class ItemClickListener implements AdapterView.OnItemClickListener {
        private ItemClickListener() {
        }

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rejects negative positions and positions beyond the list size.
            if (position < 0 || position > itemList.size()) {
                return;
            }

            WifiPasswordFragment fragment;

            // The last row is always the manual-entry row that each list build appends.
            if (itemList.size() == 0 || position == itemList.size() - 1) {
                if (wizardData.label.equalsIgnoreCase(SetupConfig.bleMode) || wizardMode) {
                    WifiOtherFragment otherFragment = new WifiOtherFragment();
                    addFragmentWithAnim(otherFragment, "WiFiOther", R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);

                } else {
                    WifiOtherFragment otherFragment = new WifiOtherFragment();
                    addFragmentWithAnim(otherFragment, "WiFiOther", R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
                }

                return;
            }

            // Both indexes are recorded before navigating, so the check mark stays on the chosen
            // row when the user comes back.
            clickedIndex = position;

            HashMap<String, Object> item = itemList.get(position);
            String selectedSsid = (String) item.get("ssid");

            selectedIndex = position;

            // Redraws the rows so the check mark moves to the tapped row.
            listAdapter.notifyDataSetChanged();

            // apList must have been filled by a BLE reply. An open network is stored under
            // id_ble_wifi_setting and setup continues without a password.
            if (wizardData.label.equalsIgnoreCase(SetupConfig.bleMode)) {
                HashMap<String, Object> apProfile = apList.get(position);
                String encryption = (String) apProfile.get("encryption");

                if (encryption.equals("0")) {
                    putValue("id_ble_wifi_setting", apProfile);
                    nextStep();
                } else {
                    fragment = new WifiPasswordFragment();
                    fragment.ssid = selectedSsid;
                    fragment.securityParams = apProfile;
                    addFragmentWithAnim(fragment, "WiFiPassword", R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
                }
            } else if (wizardMode) {
                // The survey's encryption is an Integer here, and 0 means open, so the connecting
                // screen starts with no password.
                HashMap<String, Object> network = wifiNetworks.get(position);
                int encryption = (Integer) network.get("encryption");

                if (encryption == 0) {
                    WifiConnectingFragment connectingFragment = new WifiConnectingFragment();
                    connectingFragment.connectRequested = true;
                    connectingFragment.scanResult = network;

                    addFragmentWithAnim(connectingFragment, "WifiConnecting", R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
                } else {
                    fragment = new WifiPasswordFragment();
                    fragment.ssid = selectedSsid;
                    fragment.authParams = network;
                    addFragmentWithAnim(fragment, "WiFiPassword", R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
                }
            } else {
                // HTTP path: the network is read from m_WifiList at the same position, because
                // updateList adds rows in that order.
                DeviceInfo wifiProfile = m_WifiList.get(position);
                String security = "";

                // For ALPHA devices, the encryption number decides: 1 gives WEP, 0 gives none, and
                // anything else or a parse failure leaves the empty string, which leads to the
                // password screen.
                if (deviceType == CameraType.ALPHA) {
                    try {
                        int securityInt = Integer.parseInt(wifiProfile.encryption);
                        if (securityInt == 1) { // WEP
                            security = "WEP";
                        } else if (securityInt == 0) { // None
                            security = "none";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    security = wifiProfile.encryptionMode;
                }

                // A null mode becomes an empty string so the comparison below cannot throw; that
                // network then needs a password.
                if (security == null) {
                    security = "";
                }

                // Only a security of none, in any case, skips the password screen.
                if (security.compareToIgnoreCase("none") == 0) {
                    WifiConnectingFragment connectingFragment = new WifiConnectingFragment();
                    connectingFragment.connectRequested = true;
                    connectingFragment.selectedNetwork = wifiProfile;
                    addFragmentWithAnim(connectingFragment, "WifiConnecting", R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
                } else {
                    fragment = new WifiPasswordFragment();
                    fragment.ssid = selectedSsid;
                    fragment.wifiProfile = wifiProfile;
                    addFragmentWithAnim(fragment, "WiFiPassword", R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
                }
            }
        }
    }
}
