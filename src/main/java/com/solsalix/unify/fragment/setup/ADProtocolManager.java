package com.solsalix.unify.fragment.setup;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarano.framework.dcp.DcpController;
import com.drarano.framework.dcp.DcpDevice;
import com.drarano.framework.log.Logger;
import com.drarano.framework.openapi.ApiResponse;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.scene.model.Contact;
import com.drarano.framework.scene.model.DeviceEntry2;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.ui.ActivityHost;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.solsalix.device.DeviceSession;
import com.solsalix.unify.ble.BleController;
import com.solsalix.unify.ble.BleDevice;
import com.solsalix.unify.ble.BleManager;
import com.solsalix.unify.config.LiteConfig;
import com.solsalix.unify.discovery.LanDevice;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The add-device wizard's hub: finds the device (DCP or mDNS on the LAN, BLE), signs in to its
 * WebSocket session (DeviceSession), pushes settings, and reports the bind and setting results of
 * the cloud (OpenApiHelper) back to the screens through the callbacks below.
 */
public final class ADProtocolManager implements EventListener2 {

    public enum SetupMethod { BLE, DCP, MDNS }

    public enum ConnectMode { BLE, GATEWAY, WIFI, DA, LEGACY }

    public interface ScanResultCallback { void onScanResult(Object result); void onScanNone(); void onScanTimeout(); }
    public interface SignInCallback { void onSignInDone(); void onSignInError(String error); }
    public interface TokenCallback { void onTokenValid(); void onTokenError(int error); }
    public interface SettingCallback { void onSettingDone(); void onSettingError(int error); }
    public interface StatusCallback { void onConnected(); void onConnectFailed(); }
    public interface ControlCallback { void onUnlockSuccess(); void onUnlockFail(); }
    public interface EventCallback { void onEventMatched(); void onEventTimeout(); }
    public interface DeviceCallback { void onDeviceInfo(SyncRequest info); void onDeviceNotFound(); void onDeviceTimeout(); void onDeviceError(int error); }
    public interface WlanSurveyCallback { void onSurveyResult(ArrayList<HashMap<String, Object>> results); void onSurveyDone(); void onSurveyError(int error); }
    public interface BindCallback { void onResultOk(); void onResultError(ApiResponse result); }
    public interface RegisterCallback { void onRegisterDone(); void onRegisterError(ApiResponse result); void onRegisterTimeout(); }

    static final String TAG = "ADProtocolManager";
    static final int SCAN_TIMEOUT = 30000;
    static final int MSG_SCAN_TIMEOUT = 7201;
    static final int MSG_EVENT_TIMEOUT = 7202;
    static final int REQ_SETTINGS = 77007;
    static final int REQ_UPLOAD = 77012;
    static final int REQ_BIND = 1004;
    static final int REQ_GATEWAY_LIST = 77031;
    static final int REQ_GATEWAY_INFO = 77032;
    /**
     * The DNS-SD type that gateways and DA cameras announce (named after the WebSocket endpoint
     * they serve, /SwitchCamera); TXT attributes: id (MAC), token (device token for the bind),
     * bound (1 when the device is still bound to an account).
     */
    static final String MDNS_SERVICE_TYPE = "_switchcamera._tcp.";

    private static ADProtocolManager instance;

    public SetupMethod setupMethod = SetupMethod.DCP;
    public ConnectMode mode = ConnectMode.WIFI;
    public ControlCallback unlockCallback;
    public StatusCallback connectCallback;
    public EventCallback eventCallback;
    public RegisterCallback registerCallback;
    public BindCallback bindCallback;
    public boolean bleAllowPaired;
    public Context context;
    public ActivityHost dataStore;
    public DcpController dcpController;
    public BleController bleController;
    public OpenApiHelper apiClient;
    public String deviceId;
    public File firmwareFile;
    public SyncRequest gatewayInfo;
    public LanDevice lastMdnsPacket;
    public String modelName;
    public String versionName;
    public boolean waitingZwaveEvent;
    public String zwaveTarget;
    public String settingError;
    public boolean uploadDone;
    DeviceSession session;
    ScanResultCallback scanCallback;
    SignInCallback signInCallback;
    TokenCallback tokenCallback;
    SettingCallback settingCallback;
    WlanSurveyCallback surveyCallback;
    DeviceCallback deviceCallback;
    String pincode;
    NsdManager.DiscoveryListener mdnsListener;

    public Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_EVENT_TIMEOUT && waitingZwaveEvent) {
                waitingZwaveEvent = false;
                if (eventCallback != null) eventCallback.onEventTimeout();
            } else if (msg.what == MSG_SCAN_TIMEOUT && scanCallback != null) {
                ScanResultCallback cb = scanCallback;
                stopScanning();
                cb.onScanTimeout();
            }
        }
    };

    /** Replies of the camera's WebSocket session (what 2600, obj DeviceSession.Event). */
    Handler sessionHandler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 2600 || !(msg.obj instanceof DeviceSession.Event)) return;
            DeviceSession.Event event = (DeviceSession.Event) msg.obj;
            if (event.eventType == DeviceSession.EventType.TYPE_DEV_CONNECTED) {
                if (connectCallback != null) connectCallback.onConnected();
                session.signIn(session.clientId);
            } else if (event.eventType == DeviceSession.EventType.TYPE_DEV_DISCONNECT) {
                if (connectCallback != null) connectCallback.onConnectFailed();
                if (signInCallback != null) {
                    SignInCallback cb = signInCallback;
                    signInCallback = null;
                    cb.onSignInError(String.valueOf(event.data));
                }
            } else if (event.eventType == DeviceSession.EventType.TYPE_DATA_RSP) {
                onSessionReply((HashMap<String, Object>) event.data);
            }
        }
    };

    private ADProtocolManager(Context context) {
        this.context = context;
        this.dcpController = DcpController.getInstance(context);
        this.bleController = BleController.getInstance(context);
        if (context instanceof BaseActivity) {
            this.dataStore = ((BaseActivity) context).store;
            if (dataStore != null) this.apiClient = (OpenApiHelper) dataStore.getObject("OpenApiCtrl");
        }
    }

    public static synchronized ADProtocolManager getInstance(Context context) {
        if (instance == null) {
            instance = new ADProtocolManager(context);
        } else if (context != null) {
            instance.context = context;
        }
        return instance;
    }

    /** BLE setups start the phone's scanner before any scan. */
    public void attach() {
        BleManager.getInstance().init(context);
    }

    public void release() {
        stopScanning();
        stopBleScan();
        if (session != null) session.release();
        session = null;
        instance = null;
    }

    /** Drops the shared manager, e.g. when the user signs out. */
    public static synchronized void destroy() {
        if (instance != null) instance.release();
    }

    public void startScan(ScanResultCallback callback) {
        scanByMac(null, callback);
    }

    public void scanByMacWithTimeout(String mac, ScanResultCallback callback) {
        scanByMacWithTimeout(mac, callback, SCAN_TIMEOUT);
    }

    public void scanByMacWithTimeout(String mac, ScanResultCallback callback, int timeout) {
        scanByMac(mac, callback);
        timeoutHandler.sendEmptyMessageDelayed(MSG_SCAN_TIMEOUT, timeout);
    }

    public void scanByNameWithTimeout(String name, String model, ScanResultCallback callback) {
        scanByNameAndModel(name, model, callback);
        timeoutHandler.sendEmptyMessageDelayed(MSG_SCAN_TIMEOUT, SCAN_TIMEOUT);
    }

    /** DCP discovery on the LAN (mDNS in the gateway and DA modes, a BLE scan in BLE mode); the first device matching the MAC wins. */
    public void scanByMac(final String mac, ScanResultCallback callback) {
        scan(callback, mac, null);
    }

    public void scanByNameAndModel(final String name, final String model, ScanResultCallback callback) {
        scan(callback, null, name);
    }

    private void scan(ScanResultCallback callback, final String mac, final String name) {
        scanCallback = callback;
        if (mode == ConnectMode.BLE) {
            setupMethod = SetupMethod.BLE;
            BleManager.getInstance().listener = new BleManager.DeviceListener() {
                @Override
                public void onDeviceAdded(BleDevice device) {
                    if (scanCallback != callback) return; // a scan result queued before this scan stopped
                    String address = device.device != null ? device.device.getAddress() : "";
                    if ((mac == null || mac.replace(":", "").equalsIgnoreCase(address.replace(":", "")))
                            && (name == null || device.deviceName == null || device.deviceName.contains(name))) {
                        bleController.mBLEdevice = device;
                        deliver(device);
                    }
                }

                @Override
                public void onCleared() {
                }
            };
            // attach() only prepares the phone's scanner; the scan itself starts here
            BleManager ble = BleManager.getInstance();
            ble.devices.clear(); // a camera an earlier scan saw is reported to this one too
            if (ble.scanner != null) ble.scanner.startScan(ble.scanCallback);
            return;
        }
        if (mode == ConnectMode.GATEWAY || mode == ConnectMode.DA) {
            setupMethod = SetupMethod.MDNS;
            discoverMdns(callback, mac, name);
            return;
        }
        setupMethod = SetupMethod.DCP;
        dcpController.foundDevices.clear();
        dcpController.startScan(new DcpController.BindListener() {
            @Override
            public void onSuccess() {
                if (scanCallback != callback) return; // a discovery tick queued before this scan stopped
                for (final DcpDevice device : new ArrayList<DcpDevice>(dcpController.foundDevices)) {
                    if ((mac == null || mac.replace(":", "").equalsIgnoreCase(device.deviceId.replace(":", "")))
                            && (name == null || device.deviceType == null || device.deviceType.contains(name))) {
                        dcpController.currentDevice = device;
                        // the camera's password is its setup code (scanned or typed), as the bind copies it onto the device; a PIN the camera told over DCP (class 2) is kept
                        if (device.pin == null) device.pin = (String) dataStore.getObject("id_pincode");
                        final ScanResultCallback cb = scanCallback;
                        stopScanning();
                        // the device's HTTP/HTTPS ports (fields 50/51) come in its class-3 reply
                        dcpController.registerHandler.listener = new DcpController.DiscoveryListener() {
                            @Override
                            public void onSuccess() {
                                if (cb != null) cb.onScanResult(device);
                            }

                            @Override
                            public void onFailure() {
                                if (cb != null) cb.onScanResult(device);
                            }
                        };
                        dcpController.session.responseTimeout = dcpController.discoveryTimeout;
                        dcpController.session.retryCount = dcpController.retryCount;
                        dcpController.session.handler = dcpController.registerHandler;
                        dcpController.session.sendToDevice(device, "3");
                        dcpController.session.enable();
                        return;
                    }
                }
            }

            @Override
            public void onFailure() {
                ScanResultCallback cb = scanCallback;
                stopScanning();
                if (cb != null) cb.onScanNone();
            }
        }, SCAN_TIMEOUT);
    }

    /** Browses for MDNS_SERVICE_TYPE; a resolved service matching the MAC (or name) becomes lastMdnsPacket. */
    private void discoverMdns(final ScanResultCallback callback, final String mac, final String name) {
        final NsdManager nsd = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        mdnsListener = new NsdManager.DiscoveryListener() {
            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                Logger.error(TAG, "discoverMdns", "error = " + errorCode);
                mdnsListener = null;
                if (scanCallback != callback) return;
                stopScanning();
                callback.onScanNone();
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            }

            @Override
            public void onDiscoveryStarted(String serviceType) {
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
            }

            @Override
            public void onServiceFound(NsdServiceInfo service) {
                if (name != null && !service.getServiceName().contains(name)) return;
                nsd.resolveService(service, new NsdManager.ResolveListener() {
                    @Override
                    public void onResolveFailed(NsdServiceInfo info, int errorCode) {
                        Logger.error(TAG, "resolveMdns", "error = " + errorCode);
                        // the phone resolves one service at a time: one refused while another resolves is asked again
                        if (errorCode == NsdManager.FAILURE_ALREADY_ACTIVE) timeoutHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (scanCallback == callback) onServiceFound(service);
                            }
                        }, 200);
                    }

                    @Override
                    public void onServiceResolved(final NsdServiceInfo info) {
                        // NsdManager answers on its own thread; the scan fields and the screen's callback
                        // are the main thread's, where the scan timeout also runs.
                        timeoutHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (scanCallback != callback) return; // resolved after this scan stopped
                                Map<String, byte[]> txt = info.getAttributes();
                                LanDevice device = new LanDevice();
                                device.host = info.getHost();
                                device.deviceId = txt.get("id") == null ? "" : new String(txt.get("id"), StandardCharsets.UTF_8);
                                device.deviceToken = txt.get("token") == null ? null : new String(txt.get("token"), StandardCharsets.UTF_8);
                                device.recovered = txt.get("bound") != null && "1".equals(new String(txt.get("bound"), StandardCharsets.UTF_8));
                                device.name = info.getServiceName();
                                device.identifier = device.deviceId;
                                if (mac != null && !mac.replace(":", "").equalsIgnoreCase(device.deviceId.replace(":", ""))) return;
                                lastMdnsPacket = device;
                                deliver(device);
                            }
                        });
                    }
                });
            }

            @Override
            public void onServiceLost(NsdServiceInfo service) {
            }
        };
        nsd.discoverServices(MDNS_SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, mdnsListener);
    }

    private void deliver(Object device) {
        ScanResultCallback cb = scanCallback;
        stopScanning();
        if (cb != null) cb.onScanResult(device);
    }

    public void stopScanning() {
        scanCallback = null;
        timeoutHandler.removeMessages(MSG_SCAN_TIMEOUT);
        try {
            NsdManager.DiscoveryListener listener = mdnsListener;
            mdnsListener = null;
            if (listener != null) ((NsdManager) context.getSystemService(Context.NSD_SERVICE)).stopServiceDiscovery(listener);
            dcpController.stopBabyCamScan();
            BleManager ble = BleManager.getInstance();
            if (setupMethod == SetupMethod.BLE && ble.scanner != null) ble.scanner.stopScan(ble.scanCallback);
        } catch (Exception e) {
            Logger.error(TAG, "stopScanning", e.getMessage());
        }
    }

    public void stopBleScan() {
        BleManager.getInstance().listener = null;
        if (BleManager.getInstance().scanner != null) BleManager.getInstance().scanner.stopScan(BleManager.getInstance().scanCallback);
    }

    /** Opens the camera's WebSocket session at url and signs in with pin. */
    public void signIn(String url, String pin, SignInCallback callback) {
        setupMethod = SetupMethod.MDNS;
        signInCallback = callback;
        pincode = pin;
        if (session != null) session.release();
        session = new DeviceSession(sessionHandler);
        session.password = pin;
        session.connect(url);
    }

    public void signInWithJoin(String url, String password, SignInCallback callback) {
        signIn(url, password, callback);
    }

    public void connectDa(String url, String pin, SignInCallback callback) {
        signIn(url, pin, callback);
    }

    public void testToken(TokenCallback callback) {
        if (session == null || !session.isConnected()) {
            callback.onTokenError(-1);
            return;
        }
        tokenCallback = callback;
        session.getStatus(session.deviceId, 0, 0);
    }

    /**
     * networkChange is true from the screen that moves the camera to another Wi-Fi network; the
     * session sends both kinds of setting the same way.
     */
    public void applySettings(ArrayList<DeviceSession.Setting> settings, SettingCallback callback, boolean networkChange) {
        if (session == null || !session.isConnected()) {
            callback.onSettingError(-1);
            return;
        }
        settingCallback = callback;
        session.setSetting(session.deviceId, settings);
    }

    /** Asks the camera for the Wi-Fi networks it sees (wireless setting type 288). */
    public void startWlanSurvey(WlanSurveyCallback callback) {
        if (session == null || !session.isConnected()) {
            callback.onSurveyError(-1);
            return;
        }
        surveyCallback = callback;
        session.getStatus(session.deviceId, 0, 288);
    }

    /**
     * Looks up the account's gateway: the cloud device list (REQ_GATEWAY_LIST), the first entry of
     * the Gateway category, then its info (REQ_GATEWAY_INFO), which becomes gatewayInfo. No gateway
     * gives onDeviceNotFound, one that is not online onDeviceTimeout.
     */
    public void setDeviceCallback(DeviceCallback callback) {
        deviceCallback = callback;
        // the signed-in account's client, which a later sign-in replaces in the store
        if (dataStore != null && dataStore.getObject("OpenApiCtrl") != null) apiClient = (OpenApiHelper) dataStore.getObject("OpenApiCtrl");
        if (apiClient == null) {
            callback.onDeviceError(-1);
            return;
        }
        apiClient.setEventListener(this);
        apiClient.getDeviceList(REQ_GATEWAY_LIST);
    }

    @SuppressWarnings("unchecked")
    private void onGatewayReply(int type, ApiResponse response, int status) {
        DeviceCallback cb = deviceCallback;
        if (status != 200) {
            deviceCallback = null;
            cb.onDeviceError(status);
            return;
        }
        if (type == REQ_GATEWAY_LIST) {
            DeviceEntry2 gateway = null;
            for (DeviceEntry2 entry : (List<DeviceEntry2>) response.data) {
                if (LiteConfig.isGateway(entry.model) && (gateway == null || !gateway.enabled)) gateway = entry;
            }
            if (gateway == null || !gateway.enabled) {
                deviceCallback = null;
                if (gateway == null) cb.onDeviceNotFound(); else cb.onDeviceTimeout();
                return;
            }
            Contact contact = new Contact();
            contact.email = gateway.mac;
            contact.phone = gateway.model;
            contact.name = gateway.deviceId.isEmpty() ? gateway.did : gateway.deviceId;
            ArrayList<Contact> contacts = new ArrayList<Contact>();
            contacts.add(contact);
            apiClient.getDeviceInfo(contacts, REQ_GATEWAY_INFO);
            return;
        }
        deviceCallback = null;
        List<SyncRequest> infos = (List<SyncRequest>) response.data;
        if (infos == null || infos.isEmpty()) {
            cb.onDeviceNotFound();
            return;
        }
        gatewayInfo = infos.get(0);
        cb.onDeviceInfo(gatewayInfo);
    }

    /** Registers the camera found over the LAN with the account (bind request 1004). */
    public void sendRegister(RegisterCallback callback) {
        registerCallback = callback;
        // the signed-in account's client, which a later sign-in replaces in the store
        if (dataStore != null && dataStore.getObject("OpenApiCtrl") != null) apiClient = (OpenApiHelper) dataStore.getObject("OpenApiCtrl");
        if (apiClient == null || lastMdnsPacket == null) {
            callback.onRegisterError(null);
            return;
        }
        apiClient.setEventListener(this);
        apiClient.bindDevice(lastMdnsPacket.deviceToken, lastMdnsPacket.deviceId, null, Integer.valueOf(REQ_BIND));
    }

    @SuppressWarnings("unchecked")
    void onSessionReply(HashMap<String, Object> reply) {
        String command = (String) reply.get("command");
        Object result = reply.get("code");
        int code = result instanceof Integer ? (Integer) result : 0;
        if ("sign_in".equals(command) && signInCallback != null) {
            SignInCallback cb = signInCallback;
            signInCallback = null;
            if (code == 0) cb.onSignInDone(); else cb.onSignInError(String.valueOf(code));
        } else if ("get_status".equals(command)) {
            if (surveyCallback != null) {
                WlanSurveyCallback cb = surveyCallback;
                surveyCallback = null;
                if (code != 0) {
                    cb.onSurveyError(code);
                    return;
                }
                Object status = reply.get("status");
                ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
                if (status instanceof List) {
                    for (Object o : (List<Object>) status) {
                        if (o instanceof HashMap) rows.add((HashMap<String, Object>) o);
                    }
                }
                cb.onSurveyResult(rows);
                cb.onSurveyDone();
            } else if (tokenCallback != null) {
                TokenCallback cb = tokenCallback;
                tokenCallback = null;
                if (code == 0) cb.onTokenValid(); else cb.onTokenError(code);
            }
        } else if ("set_setting".equals(command) && settingCallback != null) {
            SettingCallback cb = settingCallback;
            settingCallback = null;
            if (code == 0) cb.onSettingDone(); else cb.onSettingError(code);
        } else if ("event".equals(command) && waitingZwaveEvent && zwaveTarget != null
                && String.valueOf(reply).contains(zwaveTarget)) {
            waitingZwaveEvent = false;
            timeoutHandler.removeMessages(MSG_EVENT_TIMEOUT);
            if (eventCallback != null) eventCallback.onEventMatched();
        }
    }

    /** Cloud replies: gateway lookup (77031/77032) for setDeviceCallback, bind (1004) for sendRegister, settings/upload (77007/77012) for bindCallback. */
    @Override
    public void onEvent(int type, Object object) {
        ApiResponse response = object instanceof ApiResponse ? (ApiResponse) object : null;
        int status = response != null && response.code != null ? response.code : -1;
        if ((type == REQ_GATEWAY_LIST || type == REQ_GATEWAY_INFO) && deviceCallback != null) {
            onGatewayReply(type, response, status);
        } else if (type == REQ_BIND && registerCallback != null) {
            if (status == 200) registerCallback.onRegisterDone(); else registerCallback.onRegisterError(response);
        } else if ((type == REQ_SETTINGS || type == REQ_UPLOAD) && bindCallback != null) {
            if (type == REQ_UPLOAD) uploadDone = status == 200;
            // After the photo upload the name/room request follows.
            if (type == REQ_UPLOAD && status == 200) {
                apiClient.setDeviceInfo(deviceId, versionName, modelName, REQ_SETTINGS);
                return;
            }
            if (status == 200) bindCallback.onResultOk(); else bindCallback.onResultError(response);
        }
    }

    /** Result of the BLE bind controller. */
    public final class BleBindListener implements BindDeviceController.BindCallback {
        @Override
        public void onSuccess() {
            if (registerCallback != null) registerCallback.onRegisterDone();
        }

        @Override
        public void onCancel() {
            if (registerCallback != null) registerCallback.onRegisterTimeout();
        }

        @Override
        public void onError(ApiResponse response) {
            if (registerCallback != null) registerCallback.onRegisterError(response);
        }
    }

    /** Result of the DCP bind controller. */
    public final class DcpBindListener implements BindingController.BindingCallback {
        @Override
        public void onBindRetry() {
            if (registerCallback != null) registerCallback.onRegisterTimeout();
        }

        @Override
        public void onBindFail(com.drarano.framework.openapi.OpenApiUtils.ApiResponse response) {
            if (registerCallback != null) registerCallback.onRegisterError(response);
        }

        @Override
        public void onBindSuccess() {
            if (registerCallback != null) registerCallback.onRegisterDone();
        }
    }
}
