/*
 * Runs the connecting step of the add-device wizard: it picks a connect mode from the wizard data,
 * finds the device by BLE, gateway or LAN scan (Z-Wave signs in to the gateway directly), then
 * unlocks or signs in and moves on to the pincode, Wi-Fi, profile or not-found screen. Each
 * asynchronous callback from ADProtocolManager, BleController and child fragments becomes an
 * integer message on ConnectingHandler, whose switch chains one step to the next. Steps share data
 * through the fragment value store under keys such as id_wizard_data, id_discover_device,
 * id_pincode and id_gateway_info. A FragmentDestroy result from a child restarts the current path
 * after three seconds.
 */
package com.solsalix.unify.fragment.setup;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarano.framework.log.Logger;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.solsalix.device.DeviceSession;
import com.drarano.omna.R;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.ble.BleController;
import com.solsalix.unify.ble.BleDevice;
import com.solsalix.unify.ble.BleManager;
import com.solsalix.unify.ble.ResultCallback;
import com.solsalix.unify.discovery.LanDevice;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.setup2.QrCodeInfo;
import com.solsalix.unify.fragment.setup2.SetupConfig;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements FragmentCallback so the child screens it pushes (pincode, Wi-Fi, profile, not-found)
 * report back through onResult(Fragment, Object), and ResultCallback so BleController can report
 * the BLE Wi-Fi recovery steps through onResult(int, Object).
 */
public final class DeviceConnectingFragment extends ViewReadyFragment implements BaseFragment.FragmentCallback, ResultCallback {

    /**
     * Log tag passed to every Logger call in this class, including those made from
     * ConnectingHandler through the fragment reference.
     */
    public final String
        tag = "DeviceConnecting";
    /**
     * Each dialog is built on first use and then reused; every show path tests for null before
     * building, so the title, message and click listener are fixed by the first build and later
     * calls only call show() again.
     */
    CustomDialog
        bleTurnOnDialog,
        pincodeErrorDialog,
        recoveryDialog,
        recoveryFailDialog,
        connectDeviceDialog,
        unableConnectDialog,
        unableCamDialog,
        sameNetworkDialog;
    /**
     * Created in onCreateView before any scan or sign-in starts, because every scan, unlock,
     * sign-in and setting callback in this class reports by sending a message to it; onDestroy
     * clears its queue.
     */
    ConnectingHandler
        handler;
    ImageView
        connectingImage;
    /**
     * Read from the value store under id_wizard_data; its label, flags, pending, defaultMode,
     * selectedMode and note fields choose which connect path runs and which screen follows each
     * step.
     */
    SetupConfig
        wizardData;
    /**
     * Only read when defaultMode is the QR code mode: its mac drives the scan and its pinCode is
     * used for the BLE unlock or the camera sign-in.
     */
    QrCodeInfo
        qrcodeInfo;
    /**
     * Obtained from ADProtocolManager.getInstance; this fragment writes its mode and replaces its
     * unlockCallback, connectCallback and eventCallback each time a step starts, so only the
     * latest callback set receives results.
     */
    ADProtocolManager
        connectManager;
    /**
     * Set true when a child reports id_manual_unlock_device or id_manual_sign_in and reset by
     * startDiscovery; while true, a BLE discovery unlocks with the saved pincode instead of
     * asking, and a FragmentDestroy result reconnects instead of scanning again.
     */
    boolean
        manualSignIn = false;

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_add_device_connecting;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String deviceModel;
        // The whole body below sits in one try block, so any failure only logs and the root view
        // is still returned, leaving the remaining setup steps undone.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        try {
            boolean wifiSetup = false;

            connectingImage = (ImageView) contentView.findViewById(R.id.img_connecting);

            // The img_connecting drawable must be an AnimationDrawable; any other drawable makes
            // this cast throw, which skips the handler creation and every later step.
            final AnimationDrawable animationDrawable = (AnimationDrawable) connectingImage.getDrawable();
            animationDrawable.start();

            handler = new ConnectingHandler(this);
            wizardData = (SetupConfig) getValue2("id_wizard_data");
            qrcodeInfo = (QrCodeInfo) getValue2("id_qrcode_info");

            connectManager = ADProtocolManager.getInstance(getActivity());

            // The BLE label is tested first. The gateway, Z-Wave and FLAG_DA cases use the gateway
            // connection, and everything else is Wi-Fi. Only the Wi-Fi case can trigger the camera
            // network check.
            if (wizardData.label.equalsIgnoreCase(SetupConfig.bleMode)){
                connectManager.mode = ADProtocolManager.ConnectMode.BLE;
            } else if (wizardData.label.equalsIgnoreCase(SetupConfig.gatewayMode) || wizardData.label.equalsIgnoreCase(SetupConfig.zwaveMode) ||
                       (wizardData.flags & SetupConfig.FLAG_DA) > 0) {
                connectManager.mode = ADProtocolManager.ConnectMode.GATEWAY;
            }
            else {
                connectManager.mode = ADProtocolManager.ConnectMode.WIFI;
                wifiSetup = true;
            }

            // Z-Wave never scans here: it signs in to the gateway described by id_gateway_info,
            // and the reply continues at message 10.
            if (wizardData.label.equalsIgnoreCase(SetupConfig.zwaveMode)) { // ZWave
                connectGateway();
            } else {
                // For cameras, check that the phone is on the expected Wi-Fi network
                if (wizardData.setupName.equalsIgnoreCase("Camera") && wifiSetup && !wizardData.pending) {
                    WifiManager wm;
                    String ssid;
                    wm = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
                    // getSSID returns the name in double quotes when it is valid UTF-8, so the
                    // quotes are stripped first; for example "\"Cam-AB12\"" becomes Cam-AB12,
                    // which passes when selectedMode is AB12 because contains is a substring test.
                    ssid = wm.getConnectionInfo().getSSID();
                    if(null != ssid)
                        ssid = ssid.replace("\"","");
                    boolean wifiError = true;
                    // A null SSID keeps wifiError true, so it is treated the same as being on the
                    // wrong network.
                    if (ssid != null) {
                        if (ssid.contains(wizardData.selectedMode)) {
                            wifiError = false;
                        }
                    }
                    if (wifiError) {
                        // The dialog is shown one second later through the handler, and the scan
                        // is not started; the dialog's OK button only goes back.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    showUnableCamDialog();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }, 1000);
                    } else {
                        startDiscovery();
                    }
                } else if (wizardData.pending && wizardData.label.equalsIgnoreCase(SetupConfig.bleMode)) {
                    // A pending BLE setup needs the Bluetooth stack first; when init reports false
                    // the user is asked to turn it on, otherwise the scan starts at once.
                    BleManager bleManager = BleManager.getInstance();
                    boolean bleInit = bleManager.init(getActivity());

                    if (!bleInit) {
                        deviceModel = getString(R.string.recovery_turn_ble_msg);
                        final String displayBtn1 = getString(R.string.pop_btn_ok);
                        final String displayBtn2 = getString(R.string.act_cancel);

                        if (bleTurnOnDialog == null) {
                            final BaseDialogActivity act = (BaseDialogActivity) getActivity();
                            // The right button starts the scan even though init failed; the other
                            // button dismisses and returns to DeviceInfoFragment.
                            bleTurnOnDialog = act.createAlertDialog("", deviceModel, displayBtn2, displayBtn1, false, false, new CustomDialog.ClickListener() {
                                @Override
                                public void onViewClick(View v) {
                                    bleTurnOnDialog.dismiss();
                                    if (v.getId() == R.id.buttonRight)
                                        startDiscovery();
                                    else {
                                        popBackStackTo("DeviceInfoFragment");
                                    }
                                }

                                @Override
                                public void onItemClick2(AdapterView<?> parentView, int position) {

                                }
                            });
                        }
                        bleTurnOnDialog.show();
                    } else {
                        startDiscovery();
                    }
                } else {
                    startDiscovery();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rootView;
    }

    /**
     * Starts exactly one scan, chosen in this order: QR code mode scans by the code's MAC, a
     * Z-Wave label uses a plain scan, a pending setup scans by the MAC stored in wizardData.note,
     * and anything else scans by name and hardware model. All four callbacks share one contract: a
     * found device is stored under id_discover_device and then message 1 is sent, no match sends
     * 2, and a timeout sends 3.
     */
    protected final void startDiscovery() {
        // Cleared on every new scan so a manual sign-in flag from an earlier attempt does not
        // change how the next discovery is handled.
        manualSignIn = false;

        // BLE scans need the manager attached first; other labels skip this call.
        if (wizardData.label.equalsIgnoreCase(SetupConfig.bleMode))
            connectManager.attach();

        if (wizardData.defaultMode.equalsIgnoreCase(SetupConfig.qrcodeMode)) {
            connectManager.scanByMac(qrcodeInfo.mac, new ADProtocolManager.ScanResultCallback() {
                @Override
                public void onScanResult(final Object result) {
                    Logger.info(tag, "discoverSuccess", "");
                    try {
                        // The store must happen before message 1, because the handler and
                        // connectCamera read id_discover_device when that message arrives; if the
                        // store throws, no message is sent at all.
                        putValue("id_discover_device", result);
                        handler.sendEmptyMessage(1);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onScanNone() {
                    Logger.error(tag, "discoverFail", "");
                    handler.sendEmptyMessage(2);
                }

                @Override
                public void onScanTimeout() {
                    Logger.error(tag, "discoverTimeout", "");
                    handler.sendEmptyMessage(3);
                }
            });
        } else if (wizardData.label.equalsIgnoreCase(SetupConfig.zwaveMode)) {
            connectManager.startScan(new ADProtocolManager.ScanResultCallback() {
                @Override
                public void onScanResult(final Object result) {
                    Logger.info(tag, "discoverSuccess", "");
                    try {
                        putValue("id_discover_device", result);
                        handler.sendEmptyMessage(1);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onScanNone() {
                    Logger.error(tag, "discoverFail", "");
                    handler.sendEmptyMessage(2);
                }

                @Override
                public void onScanTimeout() {
                    Logger.error(tag, "discoverTimeout", "");
                    handler.sendEmptyMessage(3);
                }
            });
        } else if (wizardData.pending) {
            // The pending case passes an explicit 20000 ms limit, so after 20 seconds without the
            // device onScanTimeout sends message 3, which shows the pending-specific dialogs.
            connectManager.scanByMacWithTimeout(wizardData.note, new ADProtocolManager.ScanResultCallback() {
                @Override
                public void onScanResult(Object result) {
                    Logger.info(tag, "discoverSuccess", "");
                    try {
                        putValue("id_discover_device", result);
                        handler.sendEmptyMessage(1);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onScanNone() {
                    Logger.error(tag, "discoverFail", "");
                    handler.sendEmptyMessage(2);
                }

                @Override
                public void onScanTimeout() {
                    Logger.error(tag, "discoverTimeout", "");
                    handler.sendEmptyMessage(3);
                }
            }, 20000);
        } else {
            // selectedMode is matched as the device name and selectedHardware as its model.
            connectManager.scanByNameAndModel(wizardData.selectedMode, wizardData.selectedHardware, new ADProtocolManager.ScanResultCallback() {
                @Override
                public void onScanResult(final Object result) {
                    Logger.info(tag, "discoverSuccess", "");
                    try {
                        putValue("id_discover_device", result);
                        handler.sendEmptyMessage(1);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onScanNone() {
                    Logger.error(tag, "discoverFail", "");
                    handler.sendEmptyMessage(2);
                }

                @Override
                public void onScanTimeout() {
                    Logger.error(tag, "discoverTimeout", "");
                    handler.sendEmptyMessage(3);
                }
            });
        }
    }

    /**
     * Installs unlockCallback (success sends message 4, failure sends 5), writes the pincode into
     * the connected BleDevice as its password, marks the pending action as Unlock and starts a
     * read of its A001 characteristic; the outcome arrives later through unlockCallback.
     */
    protected final void unlockWithPincode(final String pincode) {
        ADProtocolManager manager = connectManager;
        manager.unlockCallback = new ADProtocolManager.ControlCallback() {
            @Override
            public void onUnlockSuccess() {
                Logger.info(tag, "unlockSuccess", "");
                handler.sendEmptyMessage(4);
            }

            @Override
            public void onUnlockFail() {
                Logger.error(tag, "unlockFail", "");
                handler.sendEmptyMessage(5);
            }
        };
        // Without a BLE controller the unlock fails at once through the callback, which leads to
        // message 5 and the pincode error dialog.
        if (manager.bleController != null) {
            BleController controller = manager.bleController;
            if (controller.mBLEdevice != null) {
                BleDevice device = controller.mBLEdevice;
                device.devicePassword = pincode;
                try {
                    // The unlock is sent by reading the device's A001 characteristic
                    device.action = BleDevice.BleAction.Unlock;
                    device.gatt.readCharacteristic(device.getCharacteristic("A001"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    manager.unlockCallback.onUnlockFail();
                }
            }
        } else if (manager.unlockCallback != null) {
            manager.unlockCallback.onUnlockFail();
        }
    }

    /**
     * Uses the pincode stored under id_pincode, so it assumes an earlier screen saved one; it is
     * reached from message 1 after a manual sign-in and from message 15 after a BLE reconnect.
     */
    protected final void unlockWithSavedPincode() {
        String pincode = (String) getValue2("id_pincode");
        unlockWithPincode(pincode);
    }

    /**
     * Signs in to the gateway from id_gateway_info, taking its subtitle as the URL and its
     * description as the password; success sends message 10 (apply the gateway setting) and
     * failure sends 8-2, which is message 6 (unable to connect).
     */
    protected final void connectGateway() {
        SyncRequest gatewayInfo = (SyncRequest) getValue2("id_gateway_info");
        String url = gatewayInfo.subtitle;
        String password = gatewayInfo.description;

        Logger.debug(tag, "WebSocket", "url = " + url);
        connectManager.signInWithJoin(url, password, new ADProtocolManager.SignInCallback() {
            @Override
            public void onSignInDone() {
                handler.sendEmptyMessage(10);
            }

            @Override
            public void onSignInError(final String error) {
                Logger.error(tag, "connectDaFail", error);
                handler.sendEmptyMessage(8-2);
            }
        });
    }

    /**
     * Pushes the pincode screen with this fragment as its callback, so its results and its
     * FragmentDestroy report come back to onResult.
     */
    protected final void showEnterPincode() {
        AddEnterPincodeFragment f = new AddEnterPincodeFragment();
        f.callback = this;
        addFragmentWithAnim(f, "EnterPincode",
                R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
    }

    /**
     * Pushes the Wi-Fi selection screen with this fragment as its callback; reached for Wi-Fi
     * discoveries, AP mode and pending setups.
     */
    protected final void showSelectWiFi() {
        SelectWiFiFragment f = new SelectWiFiFragment();
        f.callback = this;
        addFragmentWithAnim(f, "SelectWiFi",
                R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
    }

    protected final void connectCamera(final String pin) {
        String url;
        LanDevice device = (LanDevice) getValue2("id_discover_device");
        String deviceIp = device.host.toString();
        deviceIp = (deviceIp.length() > 0) ? deviceIp.substring(1) : deviceIp;

        url = "wss://" + deviceIp + ":" + SetupConfig.daPort() + "/SwitchCamera";
        Logger.debug(tag, "WebSocket", "url = " + url);
        // The pincode is never logged: a present pin prints as **** and a missing one as null.
        Logger.debug(tag, "connectDa", "pincode = " + (pin == null ? null : "****"));

        connectManager.signIn(url, pin, new ADProtocolManager.SignInCallback() {
            @Override
            public void onSignInDone() {
                // 8-1 evaluates to 7, so a successful sign-in goes on to the token test; 8-2 in
                // onSignInError below is 6, the unable-to-connect dialog.
                handler.sendEmptyMessage(8-1);
            }

            @Override
            public void onSignInError(String error) {
                Logger.error(tag, "connectDaFail", error);
                handler.sendEmptyMessage(8-2);
            }
        });
    }

    /**
     * Pushes the device profile screen, the end of the connecting step for unlocked BLE devices,
     * valid-token sign-ins and matched Z-Wave events.
     */
    protected final void showDeviceProfile() {
        DeviceProfileFragment f = new DeviceProfileFragment();
        f.callback = this;
        addFragmentWithAnim(f, "DeviceProfile",
                R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
    }

    /**
     * Only String results are handled; any other result type, and any other key, is ignored.
     */
    @Override
    public final void onResult(Fragment sender, Object result) {
        try {
            if (result != null && result instanceof String) {
                String key = (String) result;
                
                // These keys only set the flag; the retry itself runs when the child later reports
                // FragmentDestroy.
                if (key.equals("id_manual_unlock_device") || key.equals("id_manual_sign_in")) {
                    manualSignIn = true;
                }
                else if (key.equals("FragmentDestroy")) {
                    // This test uses case-sensitive equals, unlike the equalsIgnoreCase tests
                    // elsewhere, so only an exact match of zwaveMode takes this branch.
                    if (wizardData.label.equals(SetupConfig.zwaveMode)) {
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    connectGateway();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }, 3000);
                    } else if (wizardData.pending && getValue2("id_ble_wifi_setting") != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    BleController ble = BleController.getInstance(getActivity());
                                    // Registering this fragment as listener routes the
                                    // controller's Wi-Fi results to onResult(int, Object), which
                                    // drives the recovery dialogs; onDestroy removes it again for
                                    // pending setups.
                                    ble.listener = DeviceConnectingFragment.this;

                                    HashMap<String, String> ssidSetting;
                                    String ssid, mode, security, encrypt, key;

                                    // Reads the keys ssid, mode, security, encryption and key; a
                                    // missing key is sent as an empty string, while the other
                                    // missing values are passed on as null.
                                    ssidSetting = (HashMap<String, String>) getValue2("id_ble_wifi_setting");
                                    ssid = ssidSetting.get("ssid");
                                    mode = ssidSetting.get("mode");
                                    security = ssidSetting.get("security");
                                    encrypt = ssidSetting.get("encryption");
                                    key = ssidSetting.get("key");
                                    ble.setWiFiSetting(ssid, mode, security, encrypt,
                                            (key != null) ? key : "");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }, 3000);
                    } else if (manualSignIn) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String pincode;
                                    Object device = getValue2("id_discover_device");

                                    // A BLE discovery reconnects and then unlocks; any other
                                    // discovered object is treated as a LAN device and signed in
                                    // with the saved pincode through connectCamera.
                                    if (device instanceof BleDevice) {
                                        BleDevice bleDevice = (BleDevice) device;
                                        connectManager.attach();
                                        ADProtocolManager manager = connectManager;
                                        // A successful connection sends message 15, which unlocks
                                        // with the saved pincode; a failed one sends 16, the
                                        // unable-to-connect dialog.
                                        manager.connectCallback = new ADProtocolManager.StatusCallback() {
                                            @Override
                                            public void onConnected()
                                            {
                                                handler.sendEmptyMessage(15);
                                            }
                                            @Override
                                            public void onConnectFailed()
                                            {
                                                handler.sendEmptyMessage(16);
                                            }
                                        };
                                        if (manager.bleController != null) {
                                            // An already connected device calls onConnected
                                            // directly, so the flow goes to message 15 without a
                                            // new connect.
                                            if (bleDevice.connected) {
                                                manager.connectCallback.onConnected();
                                            } else {
                                                manager.bleController.connect(bleDevice);
                                            }
                                        }
                                    } else
                                    {
                                        pincode = (String) getValue2("id_pincode");
                                        connectCamera(pincode);
                                    }
                                }
                                catch (Exception ex)
                                {
                                    ex.printStackTrace();
                                }
                            }
                        }, 3000);
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    startDiscovery();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }, 3000);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * Holds the fragment through a WeakReference and drops any message that arrives after the
	 * fragment has been collected; every case below runs on the thread whose looper the handler
	 * was created on, which is the thread that ran onCreateView.
	 */
	private static final class ConnectingHandler extends Handler{
	    private final WeakReference<DeviceConnectingFragment>
	    	mFragment;
	
	    public ConnectingHandler(DeviceConnectingFragment fragment) { mFragment = new WeakReference<DeviceConnectingFragment>(fragment); }
	
	    @Override
	    public final void handleMessage(final Message msg) {
        	DeviceConnectingFragment fragment = mFragment.get();
	    	
	        if (fragment != null) {
	            try {

	                // Message codes: 1 device found, 2 nothing found, 3 scan timeout, 4 and 5
	                // unlock success and failure, 6 and 7 sign-in failure and success, 8 token
	                // valid, 9 token error 424, 10 gateway sign-in done, 11 and 12 setting done
	                // and failed, 13 and 14 Z-Wave event matched and timed out, 15 and 16 BLE
	                // reconnect success and failure.
	                switch(msg.what) {
                        case 1:
                            // BLE: a QR setup unlocks with the code's pincode, a manual sign-in
                            // unlocks with the saved one, and otherwise the user is asked for it;
                            // each unlock then reports as message 4 or 5.
                            if (fragment.wizardData.label.equalsIgnoreCase(SetupConfig.bleMode)) {
                                Logger.info(fragment.tag, "MSG_DISCOVER_SUCCESS", "Bluetooth");
                                if (fragment.wizardData.defaultMode.equalsIgnoreCase(SetupConfig.qrcodeMode)) {
                                    fragment.unlockWithPincode(fragment.qrcodeInfo.pinCode);
                                } else if (fragment.manualSignIn) {
                                    fragment.unlockWithSavedPincode();
                                } else {
                                    fragment.showEnterPincode();
                                }
                            }
                            else if (fragment.wizardData.label.equalsIgnoreCase(SetupConfig.gatewayMode) || (fragment.wizardData.flags & SetupConfig.FLAG_DA) > 0) {
                                Logger.info(fragment.tag, "MSG_DISCOVER_SUCCESS", "Gateway/Da");
                                if (fragment.wizardData.defaultMode.equalsIgnoreCase(SetupConfig.qrcodeMode)) {
                                    fragment.connectCamera(fragment.qrcodeInfo.pinCode);
                                }
                                else if (fragment.wizardData.pending)
                                {
                                    String password, url;
                                    password = fragment.wizardData.detail;
                                    LanDevice device = (LanDevice) fragment.getValue2("id_discover_device");
                                    String deviceIp = device.host.toString();
                                    deviceIp = (deviceIp.length() > 0)? deviceIp.substring(1) : deviceIp;

                                    url = "wss://" + deviceIp + ":" + SetupConfig.daPort() + "/SwitchCamera";
                                    Logger.debug(fragment.tag, "WebSocket", "url = " + url);

                                    fragment.connectManager.signInWithJoin(url, password, new ADProtocolManager.SignInCallback() {
                                        @Override
                                        public void onSignInDone()
                                        {
                                            fragment.handler.sendEmptyMessage(7);
                                        }

                                        @Override
                                        public void onSignInError(String error)
                                        {
                                            Logger.error(fragment.tag, "connectDaFail", error);
                                            fragment.handler.sendEmptyMessage(6);
                                        }
                                    });
                                }
                                else {
                                    fragment.showEnterPincode();
                                }
                            }
                            else {
                                // Any other label, the Wi-Fi case, goes straight to Wi-Fi
                                // selection without an unlock or sign-in.
                                fragment.showSelectWiFi();
                            }
                            break;
                        case 2:
                            fragment.showUnableConnectDialog();
                            break;
                        case 3:
                            // A timeout in a pending setup shows a pending-specific dialog whose
                            // OK button returns to DeviceInfoFragment: a BLE label gets the
                            // connect-device message, any other label the same-network message; a
                            // timeout outside pending setups is treated as unable to connect.
                            if (fragment.wizardData.pending)
                            {
                                if (fragment.wizardData.label.equalsIgnoreCase(SetupConfig.bleMode)) {
                                    String deviceModel = fragment.getString(R.string.recovery_connect_device_title);
                                    String errorMessage = fragment.getString(R.string.recovery_connect_device_msg);
                                    final String displayBtn1 = fragment.getString(R.string.pop_btn_ok);

                                    if (fragment.connectDeviceDialog == null) {
                                        final BaseDialogActivity act = (BaseDialogActivity) fragment.getActivity();
                                        fragment.connectDeviceDialog = act.createAlertDialog(deviceModel, errorMessage, displayBtn1, "", true, false, new CustomDialog.ClickListener() {
                                            @Override
                                            public void onViewClick(View v) {
                                                if (v.getId() == R.id.buttonTop) {
                                                    fragment.connectDeviceDialog.dismiss();
                                                    fragment.popBackStackTo("DeviceInfoFragment");
                                                }
                                            }

                                            @Override
                                            public void onItemClick2(AdapterView<?> parentView, int position) {

                                            }
                                        });
                                    }
                                    fragment.connectDeviceDialog.show();
                                }
                                else
                                {
                                    String deviceModel = fragment.getString(R.string.recovery_same_network_title);
                                    String errorMessage = fragment.getString(R.string.recovery_same_network_msg);
                                    final String displayBtn1 = fragment.getString(R.string.pop_btn_ok);

                                    if (fragment.sameNetworkDialog == null) {
                                        final BaseDialogActivity act = (BaseDialogActivity) fragment.getActivity();
                                        fragment.sameNetworkDialog = act.createAlertDialog(deviceModel, errorMessage, displayBtn1, "", true, false, new CustomDialog.ClickListener() {
                                            @Override
                                            public void onViewClick(View v) {
                                                if (v.getId() == R.id.buttonTop) {
                                                    fragment.sameNetworkDialog.dismiss();
                                                    fragment.popBackStackTo("DeviceInfoFragment");
                                                }
                                            }

                                            @Override
                                            public void onItemClick2(AdapterView<?> parentView, int position) {

                                            }
                                        });
                                    }
                                    fragment.sameNetworkDialog.show();
                                }
                            }
                            else {
                                fragment.showUnableConnectDialog();
                            }
                            break;
                        case 8:
                            // Token valid: AP mode and pending setups still need Wi-Fi settings,
                            // so they go to Wi-Fi selection; all others finish at the device
                            // profile.
                            if (fragment.wizardData.label.equalsIgnoreCase(SetupConfig.apMode) || fragment.wizardData.pending)
                                fragment.showSelectWiFi();
                            else
                                fragment.showDeviceProfile();
                            break;
                        case 6:
                            fragment.showUnableConnectDialog();
                            break;
                        case 7:
                            // After a sign-in the token is checked: valid sends message 8, error
                            // 424 sends 9 (the pincode error dialog), and any other code is logged
                            // and sends 6.
                            fragment.connectManager.testToken(new ADProtocolManager.TokenCallback()
                            {
                                @Override
                                public void onTokenValid()
                                {
                                    fragment.handler.sendEmptyMessage(8);
                                }

                                @Override
                                public void onTokenError(int error)
                                {
                                    if (error == 424) {
                                        fragment.handler.sendEmptyMessage(9);
                                    }
                                    else {
                                        Logger.error(fragment.tag, "checkDaToken", "error code = " + error);
                                        fragment.handler.sendEmptyMessage(6);
                                    }
                                }
                            });
                            break;
                        case 4:
                            // The same test as message 8 written with negations: for example, a
                            // pending setup fails the test and goes to Wi-Fi selection, just as it
                            // does after a valid token.
                            if (!fragment.wizardData.label.equalsIgnoreCase(SetupConfig.apMode) && !fragment.wizardData.pending)
                                fragment.showDeviceProfile();
                            else
                                fragment.showSelectWiFi();
                            break;
                        case 5:
                        // A failed unlock and token error 424 share one dialog whose retry button
                        // reopens the pincode screen.
                        case 9:
                            String title;
                            final String displayBtn1;

                            title = fragment.getString(R.string.pop_title_pincode_error);
                            String errorMessage = fragment.getString(R.string.pop_msg_reenter_pincode);
                            displayBtn1 = fragment.getString(R.string.pop_btn_retry);
                            if (fragment.pincodeErrorDialog == null) {
                                final BaseDialogActivity act = (BaseDialogActivity) fragment.getActivity();
                                fragment.pincodeErrorDialog = act.createAlertDialog(title, errorMessage, displayBtn1, "", true, false, new CustomDialog.ClickListener() {
                                    @Override
                                    public void onViewClick(View v) {
                                        if (v.getId() == R.id.buttonTop) {
                                            fragment.pincodeErrorDialog.dismiss();
                                            fragment.showEnterPincode();
                                        }
                                    }

                                    @Override
                                    public void onItemClick2(AdapterView<?> parentView, int position) {

                                    }
                                });
                            }

                            fragment.pincodeErrorDialog.show();
                            break;
                        case 10:
                            // Builds a one-element setting list with uid 0, type 33 and metadata
                            // gw_id 0, and applies it with false as the last argument; success
                            // sends message 11 to start waiting for the Z-Wave event, failure
                            // sends 12.
                            ArrayList<DeviceSession.Setting> settings = new ArrayList<DeviceSession.Setting>();
                            DeviceSession.Setting setting = new DeviceSession.Setting();
                            setting.metadata = new HashMap<String, Object>();
                            setting.uid = 0;
                            setting.type = 33;
                            setting.metadata.put("gw_id", 0);
                            settings.add(setting);
                            fragment.connectManager.applySettings(settings, new ADProtocolManager.SettingCallback()
                            {
                                @Override
                                public void onSettingDone() {
                                    Logger.debug(fragment.tag, "daSettingSuccess", "Start pairing");
                                    fragment.handler.sendEmptyMessage(11);
                                }

                                @Override
                                public void onSettingError(int error) {
                                    Logger.error(fragment.tag, "daSettingFail", "error = " + error);
                                    fragment.handler.sendEmptyMessage(12);
                                }
                            }, false);
                            break;
                        case 11:
                        {
                            // Arms the manager to wait for a Z-Wave event that matches
                            // wizardData.selectedMode on the gateway from id_gateway_info; a match
                            // sends message 13 and a timeout sends 14.
                            SyncRequest gatewayInfo = (SyncRequest) fragment.getValue2("id_gateway_info");
                            ADProtocolManager manager = fragment.connectManager;
                            String target = fragment.wizardData.selectedMode;

                            manager.waitingZwaveEvent = true;
                            manager.zwaveTarget = target;
                            manager.gatewayInfo = gatewayInfo;
                            manager.eventCallback = new ADProtocolManager.EventCallback() {
                                @Override
                                public void onEventMatched() {
                                    fragment.handler.sendEmptyMessage(13);
                                }

                                @Override
                                public void onEventTimeout() {
                                    fragment.handler.sendEmptyMessage(14);
                                }
                            };
                            // Queues message 7202 on the manager's own timeoutHandler after 120000
                            // ms, two minutes, as the time limit for the wait armed above.
                            manager.timeoutHandler.sendEmptyMessageDelayed(7202, 120000L);
                        }
                            break;
                        case 12:
                            fragment.showUnableConnectDialog();
                            break;
                        case 13:
                            fragment.showDeviceProfile();
                            break;
                        case 14:
                            // id_zwave_retry decides whether the not-found screen shows its
                            // restart option; when it is absent the option is hidden.
                            Object v = fragment.getValue2("id_zwave_retry");
                            boolean needRetry = (v != null) ? (Boolean) v : false;
                            final Fragment fDeviceNotFound;
                            DeviceNotFoundFragment notFoundFrag = new DeviceNotFoundFragment();
                            notFoundFrag.restartVisible = needRetry;
                            // The not-found screen reports to this fragment, so its
                            // FragmentDestroy result leads to the Z-Wave gateway reconnect in
                            // onResult.
                            notFoundFrag.callback = fragment;

                            fDeviceNotFound = notFoundFrag;
                            fragment.addFragmentWithAnim(fDeviceNotFound,  "DeviceNotFound",
                                                         R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
                            break;
                        case 15:
                            fragment.unlockWithSavedPincode();
                            break;
                        case 16:
                            fragment.showUnableConnectDialog();
                            break;
	                    default:
	                        break;
	                }
	            }
	            catch(Exception ex){ ex.printStackTrace();	}
	            // Called only while the fragment is still alive, after the switch and after any
	            // exception in it has been logged.
	            super.handleMessage(msg);
			} 
		}
    }

    /**
     * Built once; the OK listener reads wizardData when clicked and returns to the earlier step:
     * ConnectApMode for AP mode, PowerOnZwave for Z-Wave, and PowerOn for all other labels.
     */
    public void showUnableConnectDialog() {
        String deviceModel = this.getString(R.string.pop_title_unable_connect_device);
        final String errorMessage =  this.getString(R.string.pop_msg_try_again);
        final String displayBtn1 = this.getString(R.string.pop_btn_ok);

        if (unableConnectDialog == null) {
            final BaseDialogActivity act = (BaseDialogActivity) this.getActivity();

            unableConnectDialog = act.createAlertDialog(deviceModel, errorMessage, displayBtn1, "", true, false, new CustomDialog.ClickListener() {

                @Override
                public void onViewClick(View v) {
                    if (v.getId() == R.id.buttonTop) {
                        unableConnectDialog.dismiss();
                        if (wizardData.label.equalsIgnoreCase(SetupConfig.apMode)) {
                            DeviceConnectingFragment.this.popBackStackTo("ConnectApMode");
                        }
                        else if (wizardData.label.equalsIgnoreCase(SetupConfig.zwaveMode)) {
                            DeviceConnectingFragment.this.popBackStackTo("PowerOnZwave");
                        }
                        else {
                            DeviceConnectingFragment.this.popBackStackTo("PowerOn");
                        }
                    }
                }

                @Override
                public void onItemClick2(AdapterView<?> parentView, int position) {

                }
            });
        }
        unableConnectDialog.show();
    }

    /**
     * Shown when a camera setup finds the phone on a different Wi-Fi network; OK dismisses it and
     * goes back one screen without scanning.
     */
    protected void showUnableCamDialog() {
        String deviceModel = this.getString(R.string.pop_title_unable_connect_cam);
        final String errorMessage =  this.getString(R.string.pop_msg_check_wifi);
        final String displayBtn1 = this.getString(R.string.pop_btn_ok);

        if (unableCamDialog == null) {
            final BaseDialogActivity act = (BaseDialogActivity) this.getActivity();

            unableCamDialog = act.createAlertDialog(deviceModel, errorMessage, displayBtn1, "", true, false, new CustomDialog.ClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (v.getId() == R.id.buttonTop) {
                        unableCamDialog.dismiss();
                        goBack();
                    }
                }

                @Override
                public void onItemClick2(AdapterView<?> parentView, int position) {

                }
            });

            // The xxxx placeholder in the message is replaced by the hardware name inside a
            // colored font tag; this happens only on the first build, because later calls reuse
            // the dialog.
            String wifiStr = "<font color=\"#%02x%02x%02x\">" + "%s" + "</font>";
            int color = this.getResources().getColor(R.color.dlink_orange);
            // Each shift and mask pulls out one byte of the ARGB color, so 0xFFFF6600 gives ff, 66
            // and 00 and the tag color #ff6600; the alpha byte is dropped.
            wifiStr = String.format(wifiStr, (color >> 16) & 0xFF,(color >> 8) & 0xFF, (color >> 0) & 0xFF, wizardData.selectedEntry.hardwareName);

            String msg = errorMessage.replace("xxxx",wifiStr);
            TextView messageView = (TextView) unableCamDialog.findViewById(R.id.textMessage);
            // Html.fromHtml renders the font tag so the name appears in color in the message view.
            messageView.setText(Html.fromHtml(msg));
        }
        unableCamDialog.show();
    }

	/**
	 * Stops scanning, detaches this fragment from the BLE controller for pending setups, drops all
	 * queued messages and delayed runnables so no retry or dialog runs after destroy, and clears
	 * id_discover_device so a later screen does not reuse this device.
	 */
	@Override
    public final void onDestroy() {
		if(connectManager != null)
			connectManager.stopScanning();
        if (wizardData.label.equalsIgnoreCase(SetupConfig.bleMode))
            connectManager.stopBleScan();
        if (wizardData.pending) {
            BleController bleController = BleController.getInstance(getActivity());
            bleController.removeListener(this);
        }
        handler.removeCallbacksAndMessages(null);
        putValue("id_discover_device", null);
        super.onDestroy();
    }

    /**
     * The bar and title buttons do nothing here; this screen only reacts to scan, connect and
     * dialog events.
     */
    @Override
    protected final void onBottomLeftClick() {
    	
    }

    @Override
    protected final void onBottomRightClick() {

    }

    @Override
    protected final BottomBarConfig getBottomBarConfig() {
        return null;
    }

    @Override
    protected final void onLeftClick() {
    }

    @Override
    protected final void onRightClick() {
    }

    @Override
    protected final void onOkClick() {
    	
    }

    /**
     * Returns the SSID from id_ble_wifi_setting URL-decoded as UTF-8, so "Home%20Net" becomes
     * "Home Net"; if decoding throws, the raw value is returned.
     */
    final String getBleWifiSsid() {
        HashMap<String, String> ssidSetting = (HashMap<String, String>) getValue2("id_ble_wifi_setting");
        String ssid, disp;

        ssid = ssidSetting.get("ssid");
        disp = ssid;

        try {
            ssid = URLDecoder.decode(ssid, "utf-8");
            disp = ssid;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return disp;
    }

    /**
     * Receives BleController results, possibly off the handler's thread, and posts each reaction
     * to the handler: msgConnectWifi asks for the Wi-Fi state, msgWifiStateOk shows the recovery
     * success dialog and msgFail shows the recovery failure dialog; other messages are ignored.
     */
    @Override
    public void onResult(int message, Object obj) {
        if (message == BleController.msgConnectWifi) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        BleController bleController = BleController.getInstance(getActivity());
                        // Passes true to getWiFiState; its result comes back here as
                        // msgWifiStateOk or msgFail.
                        bleController.getWiFiState(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
        else if (message == BleController.msgWifiStateOk) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        String displayName;
                        String title = getString(R.string.recovery_success_title);
                        String errorMessage =  getString(R.string.recovery_success_msg);
                        final String displayBtn1 = getString(R.string.pop_btn_ok);

                        if (recoveryDialog == null) {
                            final BaseDialogActivity act = (BaseDialogActivity)getActivity();

                            recoveryDialog = act.createAlertDialog(title, errorMessage, displayBtn1, "", true, false, new CustomDialog.ClickListener() {
                                @Override
                                public void onViewClick(View v) {
                                    if (v.getId() == R.id.buttonTop) {
                                        try
                                        {
                                            recoveryDialog.dismiss();
                                            popBackStackTo("DeviceInfoFragment");
                                        }
                                        catch (Exception ex)
                                        {
                                            ex.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onItemClick2(AdapterView<?> parentView, int position) {

                                }
                            });
                            // Highlights the SSID in the success message the same way as the
                            // camera dialog, using the decoded name from getBleWifiSsid; this runs
                            // only when the dialog is first built.
                            String wifiStr = "<font color=\"#%02x%02x%02x\">" + "%s" + "</font>";
                            int color = getResources().getColor(R.color.dlink_orange);
                            displayName = getBleWifiSsid();
                            wifiStr = String.format(wifiStr, (color >> 16) & 0xFF,(color >> 8) & 0xFF, (color >> 0) & 0xFF, displayName);
                            String msg = errorMessage.replace("xxxx",wifiStr);
                            TextView messageView = (TextView) recoveryDialog.findViewById(R.id.textMessage);
                            messageView.setText(Html.fromHtml(msg));
                        }
                        recoveryDialog.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
            else if (message == BleController.msgFail) {
            // obj is expected to be the BleAction that failed; only SetWiFiSetting and
            // GetWiFiState are logged, but every failure shows the dialog.
            BleDevice.BleAction action = (BleDevice.BleAction) obj;
            if (action == BleDevice.BleAction.SetWiFiSetting)
                Logger.error(tag, "SetWiFiSetting", "BLE command failed");
            else if (action == BleDevice.BleAction.GetWiFiState)
                Logger.error(tag, "GetWiFiState", "BLE command failed");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        String title = getString(R.string.recovery_fail_title);
                        String errorMessage =  getString(R.string.recovery_fail_msg);
                        final String displayBtn1 = getString(R.string.pop_btn_ok);

                        // Built once; OK dismisses it and returns to DeviceInfoFragment, the same
                        // exit as the success dialog.
                        if (recoveryFailDialog == null) {
                            final BaseDialogActivity act = (BaseDialogActivity)getActivity();

                            recoveryFailDialog = act.createAlertDialog(title, errorMessage, displayBtn1, "", true, false, new CustomDialog.ClickListener() {
                                @Override
                                public void onViewClick(View v) {
                                    if (v.getId() == R.id.buttonTop) {
                                        try
                                        {
                                            recoveryFailDialog.dismiss();
                                            popBackStackTo("DeviceInfoFragment");
                                        }
                                        catch (Exception ex)
                                        {
                                            ex.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onItemClick2(AdapterView<?> parentView, int position) {

                                }
                            });
                        }
                        recoveryFailDialog.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }
}
