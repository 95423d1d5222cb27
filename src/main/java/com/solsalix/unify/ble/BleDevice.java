/*
 * Wraps one Android BluetoothDevice and runs a request/response exchange with it over GATT. Each
 * request reads or writes a characteristic of a single service, and gattCallback routes each read
 * result to a parser that fills this object's string fields. The connected flag is set by
 * gattCallback on state changes and checked by isConnected before requests are matched. Results
 * reach the registered BleDeviceListener, mostly posted to the main thread, and are tagged with
 * the shared action field. Because there is only one action field, one request should be
 * outstanding at a time. The gatt field must be assigned and services discovered before any
 * characteristic lookup can succeed.
 */
package com.solsalix.unify.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.drarano.framework.log.Logger;
import com.drarano.framework.openapi.SignUtil;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.UUID;

public final class BleDevice {

    public static final class GattUuids {
        /**
         * Prefixes the short id with "0000" and parses the result with UUID.fromString. If the
         * result is not a well-formed UUID, fromString throws IllegalArgumentException, which
         * getCharacteristic's catch turns into a null result.
         */
        public static UUID toUuid(String uuid) {
            return UUID.fromString("0000" + uuid + "");
        }
    }

    // Invokes the hidden BluetoothGatt.refresh() to clear the cached services.
    static boolean refreshGatt(BluetoothGatt gatt) {
        // Returns false when gatt is null, and also when the reflective lookup or call throws.
        // Callers therefore cannot tell a missing method apart from a refused refresh.
        if (gatt != null) {
            try {
                Method method = gatt.getClass().getMethod("refresh");
                if (method != null) {
                    return (Boolean) method.invoke(gatt);
                }
            } catch (Exception e) {
                Log.e(TAG, "An exception occured while refreshing device");
            }
        }
        return false;
    }

    /**
     * describeAction formats action.ordinal(), so inserting or reordering constants changes the
     * numbers it emits. For example, GetWiFiState is 7 and GetBindStatus is 17 in the current
     * order.
     */
    public enum BleAction {
        None,

        GetLastState,
        Unlock,
        GetApList,
        GetWiFiSetting,
        SetWiFiSetting,
        ConnectWiFi,
        GetWiFiState,

        GetIpInfo,

        GetDeviceInfo,
        SetDeviceInfo,
        SetDevicePassword,
        GetRegFlag,
        SetRegFlag,

        GetSolsalixInfo,
        RestartService,

        BindSolsalix,
        GetBindStatus
    }

    private static final String TAG = "BLEDevice";
    /**
     * Caps consecutive failed reads in onCharacteristicRead. The first and second failures each
     * re-read; the third reaches 3, stops retrying and reports the GATT status.
     */
    private final int READ_RETRY = 3;
    /**
     * Status passed to notifyFailure for local errors: a characteristic not found, a write the
     * stack would not start, or a reply that would not parse. GATT failures pass the stack's own
     * status instead.
     */
    private final int UNKNOWN_ERROR = 0x101;
    public String deviceName;
    private String deviceSerial;
    private String deviceVendor;
    private String deviceModel;
    private String deviceFirmware;
    private String deviceProductName;
    private String deviceRegion;
    private String deviceDetail;
    /**
     * Filled by parseChallenge with the challenge read from the device, then hashed together with
     * deviceName and deviceSalt to build the unlock reply.
     */
    public String devicePassword;
    /**
     * Never assigned in this class, so it must be set from outside before the challenge read
     * arrives. Otherwise the digest input contains the text "null".
     */
    public String deviceSalt;
    /**
     * Set by the status read only when the reply still has characters after the marker is removed.
     */
    String deviceStatus;

    private String apSsid;
    private String apPassword;
    private String apChannel;
    private String apEncryption;
    private String apSignal;

    public String ipAddress;
    private String subnetMask;
    private String gateway;
    private String dnsServer;

    public String solsalixUserName;
    private String solsalixPassword;
    public String solsalixSessionId;

    public BluetoothGatt gatt;
    public BluetoothDevice device;

    public int errorNone = 0;
    public int errorUnknown = 1;
    public int errorBondNone = 10;
    public int errorBonding = 11;
    public int errorTimeout = 12;
    public int errorWrite = 13;
    public int errorRead = 14;
    public int errorConnect = 15;
    public int errorService = 16;
    public int errorBusy = 17;
    public int errorRetry = 18;
    public int errorFailed = 19;

    /**
     * Set true on a connected state and false on a disconnected state by gattCallback. isConnected
     * reads it without querying the stack.
     */
    public boolean connected;
    /**
     * May be null; every delivery checks it first, so events with no listener are dropped.
     */
    BleDeviceListener listener;
    /**
     * Read by the notify Runnables when they run on the main thread, not when they are posted. A
     * change made in between is what the listener sees.
     */
    public BleAction action = BleAction.None;

    private int timeoutCount;
    private Timer timeoutTimer;
    /**
     * statusCode and bindCode are updated only by parseBindStatus and are formatted by
     * describeAction for GetBindStatus.
     */
    private int statusCode;
    int bindCode;

    /**
     * Accumulates AP list chunks across successive reads. Null means the next AP list read starts
     * a fresh parser.
     */
    ApListParser apList;
    boolean wifiEnabled;

    /**
     * Shared by all characteristics. It is cleared on any successful read and after retries are
     * exhausted, so a failure on one characteristic counts toward the cap for the next.
     */
    int readRetries = 0;
    int connectAttempts;

    /**
     * Bound to the main looper, so Runnables posted here run on the UI thread whatever thread
     * delivered the GATT callback.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * BluetoothDevice.getName can return null. That null then flows into the unlock digest as the
     * text "null" through string concatenation.
     */
    public BleDevice(BluetoothDevice inDevice) {
        this.device = inDevice;
        this.deviceName = inDevice.getName();
    }

    /**
     * Releases the GATT client and drops the reference, so a second call does nothing. connected
     * is not touched here; it keeps the last value set by the state callback.
     */
    public final void close() {
        if(this.gatt != null) {
            this.gatt.close();
            this.gatt = null;
        }
    }

    /**
     * Pass true to discard a partly received list; the read callback passes false to fetch the
     * next chunk. When disconnected, nothing is read and isConnected posts onDisconnected instead.
     * Errors here are only printed, and no failure reaches the listener.
     */
    public final void requestApList(boolean reset) {
        try {
            if(isConnected() == true) {
                if (reset)
                    apList = null;
                this.action = BleAction.GetApList;
                this.gatt.readCharacteristic(getCharacteristic(""));
            }
        }catch (Exception em) {
            em.printStackTrace();
        }
    }

    /**
     * Has a side effect: each false result posts onDisconnected. In onCharacteristicRead every
     * branch test calls it, so one read while disconnected can post up to nine onDisconnected
     * events.
     */
    public final boolean isConnected() {
        boolean ret = this.connected;
        if (!ret) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onDisconnected();
                }
            });
        }
        return ret;
    }

    /**
     * Reports only failures, as UNKNOWN_ERROR. Success comes later through onCharacteristicWrite.
     * writeCharacteristic returns false when the stack does not start the write, for example while
     * another GATT operation is still outstanding.
     */
    public final void writeCommand(String inUuid, String inCommand) {
        try {
            BluetoothGattCharacteristic ch = getCharacteristic(inUuid);
            if (ch == null) {
                Log.e(TAG, "writeCommand: char not found!");
                notifyFailure(UNKNOWN_ERROR);
                return;
            }
            ch.setValue(inCommand);
            if (!this.gatt.writeCharacteristic(ch)) {
                Log.e(TAG, "writeCommand: writeCharacteristic failed!");
                notifyFailure(UNKNOWN_ERROR);
            }
        } catch (Exception e) {
            Log.e(TAG, "writeCommand exception = " + e.getMessage());
            notifyFailure(UNKNOWN_ERROR);
        }
    }

    /**
     * Cancelling makes a Timer unusable, so the reference is dropped and the next timeout needs a
     * new Timer. With no timer running, this only zeroes timeoutCount.
     */
    public final void stopTimer() {
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
            this.timeoutTimer.purge();
            this.timeoutTimer = null;
        }
        this.timeoutCount = 0;
    }

    /**
     * Looks the service up on every call. It yields null before service discovery, when the
     * service or characteristic is absent, or when gatt is null (the exception is caught and
     * logged). isExpectedCharacteristic compares this result by reference with the callback's
     * characteristic.
     */
    public final BluetoothGattCharacteristic getCharacteristic(String uuid) {
        BluetoothGattCharacteristic ret = null;
        try {
            BluetoothGattService service = this.gatt.getService(GattUuids.toUuid(""));
            if(service != null) {
                ret = service.getCharacteristic(GattUuids.toUuid(uuid));
            } else {
                Log.e(TAG, "gattService = null");
                ret = null;
            }
            if (ret == null) {
                Log.e(TAG, "mGattCharacteristic = null ");
            }

        } catch (Exception e) {
            Log.e(TAG, "getCharacteristic exception = " + e.getMessage());
        }
        return ret;
    }

    /**
     * The listener receives whatever action holds when the Runnable runs, not when it was posted.
     */
    final void notifySuccess() {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onActionSuccess(action);
            }
        });
    }

    /**
     * Logs at once with the device address. The status is captured final, while action is read
     * later on the main thread.
     */
    final void notifyFailure(final int status) {
        Log.e(TAG, this.device.getAddress() + " failed - action = " + this.action + ", status = " + status);
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onActionFailed(action, status);
            }
        });
    }

    /**
     * Uses reference equality, so a match needs the very object getCharacteristic returns.
     * Checking isConnected first makes every branch fail while disconnected.
     */
    final boolean isExpectedCharacteristic(BluetoothGattCharacteristic ch, String uuid) {
        return isConnected() && ch == getCharacteristic(uuid);
    }

    /**
     * A missing key yields an empty string. SSID and password are URL-decoded, for example
     * "My%20Net" becomes "My Net" and "+" becomes a space, while the other three are kept raw. A
     * non-String value or a bad % escape throws and returns false, leaving the fields set before
     * it already changed.
     */
    final boolean parseWiFiSetting(HashMap<String, Object> dataMap) {
        boolean ret = false;
        try {
            if (dataMap.get("") != null) {
                this.apSsid = URLDecoder.decode((String) dataMap.get(""), "utf-8");
            } else {
                this.apSsid = "";
            }
            if (dataMap.get("") != null) {
                this.apEncryption = ((String) dataMap.get(""));
            } else {
                this.apEncryption = "";
            }
            if (dataMap.get("") != null) {
                this.apChannel =  ((String) dataMap.get(""));
            } else {
                this.apChannel = "";
            }
            if (dataMap.get("") != null) {
                this.apSignal = ((String) dataMap.get(""));
            } else {
                this.apSignal = "";
            }
            if (dataMap.get("") != null) {
                this.apPassword = URLDecoder.decode((String) dataMap.get(""), "utf-8");
            } else {
                this.apPassword = "";
            }
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * All four values are URL-decoded, and missing keys become empty strings. On an exception, the
     * fields assigned before it keep their new values and the method returns false.
     */
    final boolean parseIpInfo(HashMap<String, Object> dataMap) {
        boolean ret = false;
        try {
            if (dataMap.get("") != null) {
                this.ipAddress = URLDecoder.decode((String) dataMap.get(""), "utf-8");
            } else {
                this.ipAddress = "";
            }
            if (dataMap.get("") != null) {
                this.subnetMask = URLDecoder.decode((String) dataMap.get(""), "utf-8");
            } else {
                this.subnetMask = "";
            }
            if (dataMap.get("") != null) {
                this.gateway = URLDecoder.decode((String) dataMap.get(""), "utf-8");
            } else {
                this.gateway = "";
            }
            if (dataMap.get("") != null) {
                this.dnsServer = URLDecoder.decode((String) dataMap.get(""), "utf-8");
            } else {
                this.dnsServer = "";
            }
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Model, vendor, product name and detail are URL-decoded; firmware, region and serial are
     * stored raw. A missing key gives an empty string, while a bad escape or non-String value
     * returns false after partial updates.
     */
    final boolean parseDeviceInfo(HashMap<String, Object> dataMap) {
        boolean ret = false;
        try {
            if (dataMap.get("") != null) {
                this.deviceModel = URLDecoder.decode((String) dataMap.get(""), "utf-8");
            } else {
                this.deviceModel = "";
            }
            if (dataMap.get("") != null) {
                this.deviceFirmware = ((String) dataMap.get(""));
            } else {
                this.deviceFirmware = "";
            }
            if (dataMap.get("") != null) {
                this.deviceRegion = ((String) dataMap.get(""));
            } else {
                this.deviceRegion = "";
            }
            if (dataMap.get("") != null) {
                this.deviceSerial = ((String) dataMap.get(""));
            } else {
                this.deviceSerial = "";
            }
            if (dataMap.get("") != null) {
                this.deviceVendor = URLDecoder.decode((String) dataMap.get(""), "utf-8");
            } else {
                this.deviceVendor = "";
            }
            if (dataMap.get("") != null) {
                this.deviceProductName = URLDecoder.decode((String) dataMap.get(""), "utf-8");
            } else {
                this.deviceProductName = "";
            }

            if (dataMap.get("") != null) {
                this.deviceDetail = URLDecoder.decode((String) dataMap.get(""), "utf-8");
            } else {
                this.deviceDetail = "";
            }

            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * There are no null checks: a missing key makes URLDecoder.decode throw, so the method returns
     * false with the earlier fields already set. The read callback separately requires the session
     * id and user name to be non-empty.
     */
    final boolean parseSolsalixInfo(HashMap<String, Object> dataMap) {
        boolean ret = false;
        try {
            this.solsalixSessionId = URLDecoder.decode((String) dataMap.get(""), "utf-8");
            this.solsalixUserName = URLDecoder.decode((String) dataMap.get(""), "utf-8");
            this.solsalixPassword = URLDecoder.decode((String) dataMap.get(""), "utf-8");
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * A missing key throws inside decode and returns false, which the read callback reports as
     * UNKNOWN_ERROR without sending any unlock reply.
     */
    final boolean parseChallenge(HashMap<String, Object> dataMap) {
        boolean ret = false;
        try {
            this.devicePassword = URLDecoder.decode((String) dataMap.get(""), "utf-8");
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Both keys must be present. An empty string leaves the previous code unchanged, and "0"
     * stores 0. A non-numeric value throws NumberFormatException and returns false; if only the
     * second value fails, statusCode has already been updated.
     */
    final boolean parseBindStatus(HashMap<String, Object> dataMap) {
        boolean ret = false;
        try {
            String stStatus = URLDecoder.decode((String) dataMap.get(""), "utf-8");
            String stBindStatus = URLDecoder.decode((String) dataMap.get(""), "utf-8");
            if(stStatus.length() > 0)
                this.statusCode = Integer.valueOf(stStatus);
            if(stBindStatus.length() > 0)
                this.bindCode = Integer.valueOf(stBindStatus);
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Builds a multi-line description from live device getters. Any bond state other than NONE or
     * BONDED, including unexpected values, prints as BOND_BONDING because default shares that
     * case.
     */
    @Override
    public final String toString()
    {
        String descr = "Bluetooth BLE Device";
        descr += "\n<-------- Attribute ---------->";

        descr += "\nAddress : " + this.device.getAddress();
        descr += "\nName : " + this.deviceName;
        descr += "\nBluetooth Class : " + this.device.getBluetoothClass();

        switch (this.device.getBondState()) {
            case BluetoothDevice.BOND_NONE:
                descr += "\nBondStatus : BOND_NONE";
                break;
            case BluetoothDevice.BOND_BONDED:
                descr += "\nBondStatus : BOND_BONDED";
                break;
            case BluetoothDevice.BOND_BONDING:
            default:
                descr += "\nBondStatus : BOND_BONDING";
                break;
        }

        switch (this.device.getType()) {
            case BluetoothDevice.DEVICE_TYPE_CLASSIC:
                descr += "\nType : DEVICE_TYPE_CLASSIC";
                break;
            case BluetoothDevice.DEVICE_TYPE_LE:
                descr += "\nType : DEVICE_TYPE_LE";
                break;
            case BluetoothDevice.DEVICE_TYPE_DUAL:
                descr += "\nType : DEVICE_TYPE_DUAL";
                break;
            default:
                descr += "\nType : DEVICE_TYPE_UNKNOWN";
        }

        descr += "\n<-------- Attribute ---------->";

        return descr;
    }

    /**
     * Only GetWiFiState, the eight listed set-style actions and GetBindStatus produce formatted
     * text; every other action returns retString at its initial value. Each format begins with
     * action.ordinal(). GetWiFiState adds wifiEnabled as 1 or 0, and GetBindStatus passes 17,
     * statusCode and bindCode.
     */
    public final String describeAction() {
        String retString = "";
        try {

            switch (this.action) {
                case GetWiFiState:
                    retString = String.format(Locale.getDefault(), "", action.ordinal(), (wifiEnabled)? 1 : 0);
                    break;
                case Unlock:
                case SetWiFiSetting:
                case ConnectWiFi:
                case SetDeviceInfo:
                case SetDevicePassword:
                case SetRegFlag:
                case RestartService:
                case BindSolsalix:
                    retString = String.format(Locale.getDefault(), "", action.ordinal());
                    break;
                case GetBindStatus:
                    retString = String.format(Locale.getDefault(), "", action.ordinal(), statusCode, bindCode);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retString;
    }

    /**
     * Its methods run on the thread that delivers GATT events. Most listener calls are posted
     * through mainHandler, but onApListReady and a write success call the listener directly on
     * that thread.
     */
    final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
            // 2 and 0 are BluetoothProfile.STATE_CONNECTED and STATE_DISCONNECTED. The status
            // argument is ignored, and the field gatt is used rather than the parameter, so gatt
            // must be assigned before this callback arrives.
            if (newState == 2) {
                connected = true;

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onConnected();
                    }
                });

                // Discovery results arrive in onServicesDiscovered. Until then, getCharacteristic
                // returns null for every id.
                gatt.discoverServices();
            } else if (newState == 0) {
                connected = false;

                // Disconnects without closing, so close() is still needed to release the client.
                gatt.disconnect();

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onDisconnected();
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
            // 0 is GATT_SUCCESS. On any other status, discovery failure is only logged and the
            // listener receives no callback at all.
            if (status == 0) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onServicesReady();
                    }
                });
            }
            else
                Log.e("BLEDevice", device.getAddress() + " service discover failed - " + status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, final int status) {
            // A successful read clears the retry count, then the characteristic decides which
            // handler runs. A read matching no branch produces no listener callback.
            if (status == 0) {
                if(readRetries != 0)
                    readRetries = 0;
                // Reading the challenge triggers the unlock write. Setting action to Unlock first
                // makes the write callback report Unlock rather than the read action.
                if (isExpectedCharacteristic(characteristic, "")) {
                    HashMap<String, Object> retMap = ConfigParser.parse(characteristic.getValue());
                    if (parseChallenge(retMap)) {
                        // Unlock response: first 16 chars of Base64(digest(name + salt + challenge))
                        byte[] passwordHash = SignUtil.digest(deviceName + deviceSalt + devicePassword);
                        byte[] encode64= Base64.encode(passwordHash, Base64.DEFAULT);
                        // Base64.DEFAULT inserts line breaks only after 76 characters, so the
                        // first 16 contain none. substring needs at least 16 characters, which
                        // takes a digest of at least 12 bytes; 12 bytes encode to exactly 16.
                        String sendString = "" + new String(encode64).substring(0, 16);
                        action = BleAction.Unlock;
                        writeCommand("", sendString);
                    } else {
                        Logger.error("BLEDevice", "parseChallenge", "error data = " + retMap.toString());
                        notifyFailure(UNKNOWN_ERROR);
                    }
                } else if (isExpectedCharacteristic(characteristic, "")) {
                    // The list arrives in several reads. The first chunk creates the parser, later
                    // chunks are appended, and each incomplete result triggers another read with
                    // reset false. When complete, onApListReady runs directly before the posted
                    // success.
                    try {
                        String retString = new String(characteristic.getValue(), "utf-8");
                        if(apList == null) {
                            apList = new ApListParser(retString);
                        }
                        else
                            apList.parseChunk(retString);

                        if(apList.complete) {
                            if (listener != null)
                                listener.onApListReady(apList);
                            notifySuccess();
                        } else {
                            requestApList(false);
                        }

                    } catch (Exception em) {
                        em.printStackTrace();
                        Logger.error("BLEDevice", "convert ApList", "Exception = " + em.getMessage());
                        notifyFailure(UNKNOWN_ERROR);
                    }
                } else if (isExpectedCharacteristic(characteristic, "")) {
                    HashMap<String, Object> retMap = ConfigParser.parse(characteristic.getValue());
                    if (parseWiFiSetting(retMap)) {
                        notifySuccess();
                    } else {
                        Logger.error("BLEDevice", "parseWiFiSetting", "error data = " + retMap.toString());
                        notifyFailure(UNKNOWN_ERROR);
                    }
                } else if (isExpectedCharacteristic(characteristic, "")) {
                    // After the marker is removed, the rest must parse as an integer, or
                    // NumberFormatException leaves this handler without a callback. For example
                    // "1" sets wifiEnabled true; values other than 0 or 1 leave it unchanged but
                    // still report success.
                    String retString = new String(characteristic.getValue());
                    boolean isGet = false;
                    if(retString.contains("")) {
                        retString = retString.replace("", "");
                        int value = Integer.valueOf(retString);
                        if (value == 0)
                            wifiEnabled = false;
                        else if (value == 1)
                            wifiEnabled = true;
                        isGet = true;
                    }

                    if(isGet == true) {

                        notifySuccess();
                    } else {
                        notifyFailure(UNKNOWN_ERROR);
                    }

                } else if (isExpectedCharacteristic(characteristic, "")) {
                    HashMap<String, Object> retMap = ConfigParser.parse(characteristic.getValue());
                    if (parseIpInfo(retMap)) {
                        notifySuccess();
                    } else {
                        Logger.error("BLEDevice", "parseIpInfo", "error data = " + retMap.toString());
                        notifyFailure(UNKNOWN_ERROR);
                    }
                } else if (isExpectedCharacteristic(characteristic, "")) {
                    HashMap<String, Object> retMap = ConfigParser.parse(characteristic.getValue());
                    if (parseDeviceInfo(retMap)) {
                        notifySuccess();
                    } else {
                        Logger.error("BLEDevice", "parseDeviceInfo", "error data = " + retMap.toString());
                        notifyFailure(UNKNOWN_ERROR);
                    }
                } else if (isExpectedCharacteristic(characteristic, "")) {
                    String retString = new String(characteristic.getValue());

                    boolean isGet = false;
                    if(retString.contains("")) {
                        retString = retString.replace("", "");
                        if(retString.length() > 0) {
                            deviceStatus = retString;
                            isGet = true;
                        }
                    }
                    if(isGet == true) {
                        notifySuccess();
                    } else {
                        notifyFailure(UNKNOWN_ERROR);
                    }
                } else if (isExpectedCharacteristic(characteristic, "")) {
                    HashMap<String, Object> retMap = ConfigParser.parse(characteristic.getValue());
                    if (parseSolsalixInfo(retMap)) {
                        // Parsing alone is not enough: the session id and user name must both be
                        // non-empty. The early returns keep the logging failure path below from
                        // also firing.
                        if(solsalixSessionId != null && solsalixUserName != null) {
                            if(solsalixSessionId.length() > 0 && solsalixUserName.length() > 0) {
                                notifySuccess();
                                return;
                            }
                        }
                        notifyFailure(UNKNOWN_ERROR);

                        return;
                    }

                    Logger.error("BLEDevice", "parseSolsalixInfo", "error data = " + retMap.toString());
                    notifyFailure(UNKNOWN_ERROR);
                } else if (isExpectedCharacteristic(characteristic, "")) {
                    HashMap<String, Object> retMap = ConfigParser.parse(characteristic.getValue());
                    if (parseBindStatus(retMap)) {
                        notifySuccess();
                    } else {
                        notifyFailure(UNKNOWN_ERROR);
                    }
                }
            } else {
                // Re-reads the same characteristic through the field gatt. With READ_RETRY 3, a
                // characteristic failing three times in a row is read three times in total before
                // the GATT status goes to notifyFailure.
                readRetries++;
                if(readRetries < READ_RETRY) {
                    Log.e("BLEDevice", "Retry time = " + readRetries + ", " + characteristic);
                    gatt.readCharacteristic(characteristic);
                } else {
                    Log.e("BLEDevice", "Retry failed...");
                    readRetries = 0;
                    notifyFailure(status);
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, final BluetoothGattCharacteristic characteristic, final int status) {
            // Success calls the listener directly on the callback thread and does not check
            // connected. A failure forwards the GATT status through notifyFailure.
            if (status == 0) {
                if (listener != null)
                    listener.onActionSuccess(action);
            } else
                notifyFailure(status);
        }
    };

    /**
     * onActionSuccess and onActionFailed carry the action current at delivery time. For GetApList,
     * onApListReady comes before onActionSuccess.
     */
    public static abstract interface BleDeviceListener {
        public abstract void onConnected();

        public abstract void onDisconnected();

        public abstract void onServicesReady();

        public abstract void onActionSuccess(BleAction action);

        public abstract void onApListReady(ApListParser apList);

        public abstract void onActionFailed(BleAction action, int status);
    }
}
