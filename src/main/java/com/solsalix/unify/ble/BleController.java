/*
 * A shared controller drives one BleDevice at a time through a provisioning flow over GATT.
 * connect opens the connection and makes this object the device's listener. Each request method
 * checks that a device is present and connected, sets device.action, then writes or reads a
 * characteristic by its short id. The device reports back through the BleDeviceListener callbacks,
 * which turn outcomes into Messages (a msg* code plus a payload). MessageHandler delivers these to
 * the single ResultCallback. Some successes chain more work: SetWiFiSetting triggers the
 * ConnectWiFi write, while GetWiFiState and GetBindStatus re-poll on a timer until their condition
 * holds or 30 retries run out.
 */
package com.solsalix.unify.ble;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.drarano.framework.log.Logger;

import java.net.URLEncoder;

public final class BleController implements BleDevice.BleDeviceListener {

    /**
     * Message codes are delivered as Message.what to ResultCallback.onResult. msgFail covers both
     * failed actions and exhausted polling.
     */
    public static int msgFail = 0;
    public static int msgUnlock = 1;
    public static int msgConnect = 2;
    public static int msgServiceReady = 3;
    public static int msgGetWifiSetting = 4;
    public static int msgWifiStateOk = 5;
    public static int msgDisconnect = 6;
    public static int msgGetDeviceInfo = 7;
    public static int msgApInfo = 8;
    public static int msgGetRegFlag = 9;
    public static int msgConnectWifi = 10;
    public static int msgDeviceInfoSet = 11;
    public static int msgPasswordSet = 12;
    public static int msgSolsalixInfo = 13;
    public static int msgRegFlagSet = 14;
    public static int msgRestart = 15;
    public static int msgGetApList = 16;
    public static int msgIpInfo = 17;
    public static int msgBind = 18;
    public static int msgBindStatusOk = 19;

    public static String keyData = "data";
    public static String keyResult = "result";

    private String tag = "BLECtrl";
    private Context context;
    private boolean connected;
    /**
     * Each counter is set back to 0 only when a caller passes reset=true. Each timed re-poll adds
     * one.
     */
    private int wifiStateRetries;
    private int bindStatusRetries;

    /**
     * Only one callback receives results, so setting this replaces any earlier listener.
     */
    public ResultCallback listener;
    public BleDevice mBLEdevice;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the controller, and
     * results are delivered on that thread. The first getInstance call therefore needs a thread
     * with a Looper.
     */
    private MessageHandler handler = new MessageHandler();

    private static BleController instance;

    /**
     * The first call with a non-null context creates the instance. Later calls never replace the
     * context and only fill it in if it is missing.
     */
    public static BleController getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new BleController(context);
        }
        if (context != null && instance.context == null) instance.context = context;
        return instance;
    }

    private BleController(Context context) {
        this.context = context;
        connected = false;
    }

    /**
     * This clears the listener only if the given callback is the current one, so an outdated
     * caller cannot remove a newer listener.
     */
    public final void removeListener(ResultCallback callback) {
        if (listener == callback) listener = null;
    }

    /**
     * Connecting to an already-connected device does nothing. A different previous device has its
     * timer stopped and is closed before it is replaced.
     */
    public final void connect(BleDevice device) {
        if (device.connected) return;
        if (mBLEdevice != null && mBLEdevice != device) {
            mBLEdevice.stopTimer();
            mBLEdevice.close();
        }
        mBLEdevice = device;
        if (mBLEdevice != null) {
            connected = false;
            mBLEdevice.stopTimer();
            mBLEdevice.listener = this;
            // The gatt handle is stored on the device so later reads and writes use it. GATT
            // events go to the device's gattCallback, which reaches this controller as its
            // listener.
            mBLEdevice.gatt = mBLEdevice.device.connectGatt(context, true, mBLEdevice.gattCallback);
            BleDevice.refreshGatt(mBLEdevice.gatt);
        }
    }

    public final void disconnect() {
        if (mBLEdevice != null) {
            connected = false;
            mBLEdevice.stopTimer();
            mBLEdevice.close();
        }
    }

    /**
     * Only the key is URL-encoded (UTF-8); ssid and the other fields are inserted as they are. A
     * key of "a b&c" is sent as "K=a+b%26c".
     */
    public final void setWiFiSetting(String ssid, String mode, String security, String encryption, String key) {
        if (mBLEdevice == null) return;
        BleDevice device = mBLEdevice;
        try {
            if (!device.isConnected()) return;
            String content = "I="+ssid+";M="+mode+";S="+security+";E="+encryption+";K="+ URLEncoder.encode(key, "utf-8");
            // The action is set before writing so the success callback takes the SetWiFiSetting
            // branch, which goes on to issue ConnectWiFi.
            device.action = BleDevice.BleAction.SetWiFiSetting;
            device.writeCommand("A101", content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A caller passes true to start a new retry budget. The timed re-poll passes false so the
     * count carries on.
     */
    public final void getWiFiState(boolean reset) {
        if (reset) wifiStateRetries = 0;
        if (mBLEdevice == null) return;
        BleDevice device = mBLEdevice;
        try {
            if (!device.isConnected()) return;
            device.action = BleDevice.BleAction.GetWiFiState;
            // The result comes later through onActionSuccess(GetWiFiState), which checks
            // mBLEdevice.wifiEnabled.
            device.gatt.readCharacteristic(device.getCharacteristic("A103"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void getBindStatus(boolean reset) {
        if (reset) bindStatusRetries = 0;
        if (mBLEdevice == null) return;
        BleDevice device = mBLEdevice;
        try {
            if (!device.isConnected()) return;
            device.action = BleDevice.BleAction.GetBindStatus;
            // The answer comes later through onActionSuccess(GetBindStatus), which checks
            // mBLEdevice.bindCode.
            device.gatt.readCharacteristic(device.getCharacteristic("A304"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void getSolsalixInfo() {
        if (mBLEdevice == null) return;
        BleDevice device = mBLEdevice;
        try {
            if (!device.isConnected()) return;
            device.action = BleDevice.BleAction.GetSolsalixInfo;
            device.gatt.readCharacteristic(device.getCharacteristic("A301"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Device callbacks are not passed to the listener directly. They are posted through the
     * handler so ResultCallback runs on the handler's Looper thread.
     */
    @Override
    public final void onConnected() {
        try {
            if (mBLEdevice == null) {
                Logger.debug(tag, "onConnect", "mBLEdevice = null");
                return;
            } else {
                Logger.debug(tag, "onConnect", mBLEdevice.deviceName);
            }
            handler.obtainMessage(msgConnect, mBLEdevice).sendToTarget();
        } catch (Exception e) {
            Logger.debug(tag, "onConnect", "Exception = " + e.getMessage());
        }
    }

    @Override
    public final void onServicesReady() {
        try {
            if (mBLEdevice == null) {
                Logger.debug(tag, "onServiceReady", "mBLEdevice = null");
                return;
            } else {
                Logger.debug(tag, "onServiceReady", "Device = " + mBLEdevice.deviceName);
            }
            handler.obtainMessage(msgServiceReady, mBLEdevice).sendToTarget();
        } catch (Exception e) {
            Logger.debug(tag, "onServiceReady", "Exception = " + e.getMessage());
        }
    }

    @Override
    public final void onDisconnected() {
        try {
            if (mBLEdevice == null) {
                Logger.debug(tag, "onDisconnect", "mBLEdevice = null");
                return;
            } else {
                Logger.debug(tag, "onDisconnect", mBLEdevice.deviceName);
            }
            connected = false;
            // The device is closed before the listener is told. msgDisconnect carries no payload.
            mBLEdevice.close();
            handler.obtainMessage(msgDisconnect, null).sendToTarget();
        } catch (Exception e) {
            Logger.debug(tag, "onDisconnect", "Exception = " + e.getMessage());
        }
    }

    @Override
    public final void onActionSuccess(BleDevice.BleAction action) {
        try {
            if (mBLEdevice == null) {
                Logger.debug(tag, "onSuccess", "mBLEdevice = null");
                return;
            } else {
                Logger.debug(tag, "onDisconnect", mBLEdevice.deviceName);
            }
            Logger.debug(tag, "onSuccess", "device status = " + mBLEdevice.connectAttempts );
            // GetApList, GetWiFiSetting, GetDeviceInfo and GetRegFlag only log here and send no
            // message. The AP list reaches the listener through onApListReady instead.
            switch (action) {
                case Unlock:
                    Logger.debug(tag, "onSuccess", "unlock device success!");
                    handler.obtainMessage(msgUnlock, action).sendToTarget();
                    break;
                case GetApList:
                    Logger.debug(tag, "onSuccess", "get ap list success!");
                    break;
                case GetWiFiSetting:
                    Logger.debug(tag, "onSuccess", "get wifi setting success!");
                    break;
                case SetWiFiSetting:
                    Logger.debug(tag, "onSuccess", "set wifi setting success!");
                    if (mBLEdevice != null) {
                        BleDevice device = mBLEdevice;
                        try {
                            // This return leaves onActionSuccess completely, so no message is sent
                            // when the device has dropped.
                            if (!device.isConnected()) return;
                            // Setting ConnectWiFi first means the next success takes the
                            // ConnectWiFi branch and reports msgConnectWifi.
                            device.action = BleDevice.BleAction.ConnectWiFi;
                            device.writeCommand("A102", "C=1");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case ConnectWiFi:
                    Logger.debug(tag, "onSuccess", "connect wifi success!");
                    handler.obtainMessage(msgConnectWifi, action).sendToTarget();
                    break;
                case GetWiFiState:
                    Logger.debug(tag, "onSuccess", "get wifi state success!");
                    if (mBLEdevice.wifiEnabled) {
                        handler.obtainMessage(msgWifiStateOk, action).sendToTarget();
                    } else {
                        // The state is re-read up to 30 times, 4000 ms apart, which is about 120 s
                        // after the first read. After that msgFail is sent with the GetWiFiState
                        // action.
                        if (wifiStateRetries < 30) {
                            wifiStateRetries++;
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    getWiFiState(false);
                                }
                            };
                            handler.postDelayed(r, 4000);
                        } else {
                            handler.obtainMessage(msgFail, action).sendToTarget();
                        }
                    }
                    break;
                case GetIpInfo:
                    Logger.debug(tag, "onSuccess", "get ip info success!");
                    handler.obtainMessage(msgIpInfo, action).sendToTarget();
                    break;
                case GetDeviceInfo:
                    Logger.debug(tag, "onSuccess", "get device info success!");
                    break;
                case SetDeviceInfo:
                    Logger.debug(tag, "onSuccess", "set device info success!");
                    handler.obtainMessage(msgDeviceInfoSet, action).sendToTarget();
                    break;
                case SetDevicePassword:
                    Logger.debug(tag, "onSuccess", "set device password success!");
                    handler.obtainMessage(msgPasswordSet, action).sendToTarget();
                    break;
                case GetRegFlag:
                    Logger.debug(tag, "onSuccess", "get register flag success!");
                    break;
                case SetRegFlag:
                    Logger.debug(tag, "onSuccess", "set register flag success!");
                    handler.obtainMessage(msgRegFlagSet, action).sendToTarget();
                    break;
                case GetSolsalixInfo:
                    Logger.debug(tag, "onSuccess", "get solsalix info success!");
                    handler.obtainMessage(msgSolsalixInfo, action).sendToTarget();
                    break;
                case RestartService:
                    Logger.debug(tag, "onSuccess", "restart service success!");
                    handler.obtainMessage(msgRestart, action).sendToTarget();
                    break;
                case BindSolsalix:
                    Logger.debug(tag, "onSuccess", "bind solsalix success!");
                    handler.obtainMessage(msgBind, action).sendToTarget();
                    break;
                case GetBindStatus:
                    Logger.debug(tag, "onSuccess", "get bind status success!");
                    // Only a bindCode of 11 counts as bound. Otherwise the status is re-read up to
                    // 30 times, 2000 ms apart, about 60 s in all, before msgFail.
                    if (mBLEdevice.bindCode == 11) {
                        handler.obtainMessage(msgBindStatusOk, action).sendToTarget();
                    } else {
                        if (bindStatusRetries < 30) {
                            bindStatusRetries++;
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    getBindStatus(false);
                                }
                            };
                            handler.postDelayed(r, 2000);
                        } else {
                            handler.obtainMessage(msgFail, action).sendToTarget();
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.debug(tag, "onSuccess", "Exception = " + e.getMessage());
        }
    }

    @Override
    public final void onActionFailed(BleDevice.BleAction action, int status) {
        try {
            if (mBLEdevice == null) {
                Logger.debug(tag, "onFail", "mBLEdevice = null");
                return;
            }
            Logger.debug(tag, "onFail", "action - " + action + " failure status " + status);
            // The payload is only the action. The status code is logged but not passed on.
            handler.obtainMessage(msgFail, action).sendToTarget();
        } catch (Exception e) {
            Logger.debug(tag, "onFail", "Exception = " + e.getMessage());
        }
    }

    @Override
    public final void onApListReady(ApListParser info) {
        try {
            if (mBLEdevice == null) {
                Logger.debug(tag, "onReceiveApInfo", "mBLEdevice = null");
            } else {
                Logger.debug(tag, "onReceiveApInfo", mBLEdevice.deviceName);
                Logger.info(tag, "onReceiveApInfo", info.apList.toString());
                // The payload is the parser itself, so the listener reads its apList.
                handler.obtainMessage(msgApInfo, info).sendToTarget();
            }
        } catch (Exception e) {
            Logger.debug(tag, "onReceiveApInfo", "Exception = " + e.getMessage());
        }
    }

    /**
     * Each message's what and obj are passed to the current listener. A message that arrives while
     * no listener is set is dropped.
     */
    final class MessageHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            Object data = msg.obj;
            int eventId = msg.what;
            if (listener != null) {
                listener.onResult(eventId, data);
            }
            super.handleMessage(msg);
        }
    }
}
