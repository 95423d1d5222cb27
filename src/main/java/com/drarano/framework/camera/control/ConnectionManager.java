/*
 * Talks to a network camera's wireless pages over HTTP through the CameraController helpers: it
 * reads the current wireless settings, sends new ones, lists nearby networks from a site survey
 * and reads the response headers to check access. Each request picks its path from the shared
 * model field, with ALPHA cameras using one set of CGI paths and all other cameras another. Each
 * request runs on a new background thread, so every callback fires on that thread rather than the
 * caller's. Survey lines become DeviceInfo entries through parseNetworks, which keeps only the
 * entries that isValidNetwork accepts.
 */
package com.drarano.framework.camera.control;

import com.drarano.framework.profile.CameraType;
import com.drarano.framework.profile.DeviceInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <b> Wireless Controller</b> <br>
 * Reads and sets the wireless settings of the camera and lists the networks it can see <br>
 *
 */
public final class ConnectionManager extends CameraController {

    private ConnectionManager() {
        logTag = "WirelessController";
    }

    private static ConnectionManager instance;

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call, so all users share its fields.
     */
    public static ConnectionManager getInstance() {

        if (instance == null) {
            instance = new ConnectionManager();
        }

        return instance;
    }

    /**
     * Setup Wireless Connection of Network Camera
     * 
     *
     */
    public static interface WirelessSetCallback {
        /**
         * Called from setWireless's worker thread: onSuccess when the reply has at least one line,
         * onEmpty when the reply is null or has no lines, and onFailure when the request throws.
         */
        public void onSuccess();

        public void onFailure();
        
        public void onEmpty();
    }

    public static interface OnWirelessListListener {
        /**
         * Receives the surveyed networks, or null when the reply was null or empty or the request
         * threw.
         */
        public void onNetworks(ArrayList<DeviceInfo> networks);
    }

    public static interface PtzCallback {
        /**
         * Receives the parsed key/value map, or null when the request threw.
         */
        public void onInfo(Map<String, String> info);
    }

    /**
     * Sends the wireless settings to the camera. <br>
     * <li> ALPHA cameras use /wireless.cgi and read the network name from "SSID"</li>
     * <li> Other cameras use /config/wireless.cgi and read the network name from "essid"</li> <br>
     * 
     * @param param
     * @param withParams
     * @param callback
     */
    public final void setWireless(final Map<String,Object> param, final boolean withParams , final WirelessSetCallback callback) {
        String path;
        Object essid = null;
        if (model == CameraType.ALPHA) {
            path = "/wireless.cgi";
            essid = param.get("SSID");
        } else {
            path = "/config/wireless.cgi";
            essid = param.get("essid");
        }
        String essid_key = "";

        if (essid != null) {
            essid_key = essid.toString();
        }
        // Builds the request URL from path and param. With withParams false this URL alone is
        // requested; otherwise param is also handed to getListWithParams.
        final String url = appendParams(path, param);
        new Thread() {
           
            public final void run() {
                try {
                    List<String> list = null;
                    if(!withParams){
                        list = stripQuery(url);
                    }else{
                        list = getListWithParams(url,param); 
                    }
                    if(list!=null && list.size()>0 ){
                        callback.onSuccess();
                    }else{
                        callback.onEmpty();
                    }
                   
                } catch (Exception e) {
                    callback.onFailure();
                    e.printStackTrace();
                    logError("performSetWirelessInternal", e);
                }
            }
        }.start();
    }

    /**
     * Reads the current settings with a plain request on the model's wireless page and passes the
     * parsed map to callback. A null callback is skipped, and an exception delivers null instead
     * of a map.
     */
    public final void getWireless(final PtzCallback callback) {
        final String path;
        if (model == CameraType.ALPHA) {
            path = "/wireless.cgi";
        } else {
            path = "/config/wireless.cgi";
        }
        new Thread() {
            public final void run() {
                try {
                    List<String> list = stripQuery(path);
                    Map<String, String> map = parseParams(list);
                    if (callback != null) {
                        callback.onInfo(map);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onInfo(null);
                    }
                    e.printStackTrace();
                    logError("performGetWirelessInternal", e);
                }
            }
        }.start();
    }

    /**
     * Runs a site survey and passes the parsed networks to callback, which gets null for an empty
     * reply or an exception. A null callback is skipped.
     */
    public final void getWirelessList(final OnWirelessListListener callback) {
        final String path;
        if (model == CameraType.ALPHA) {
            path = "/sitesurvey.cgi";
        } else {
            path = "/config/wlansurvey.cgi";
        }
        new Thread() {
            public final void run() {
                try {
                    List<String> list = stripQuery(path);
                    new StringBuilder("wifi = ").append(list);
                    ArrayList<DeviceInfo> networks = parseNetworks(list);
                    if (callback != null) {
                        callback.onNetworks(networks);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onNetworks(null);
                    }
                    e.printStackTrace();
                    logError("performGetWirelessListInternal", e);
                }
            }
        }.start();
    }

    /**
     * Asks the camera for its wireless page and hands back the response's header fields, with
     * the status line under "Status", so a 401 shows whether the credentials were refused. A
     * failed request gives null.
     */
    public final void checkConnection(final PtzCallback callback) {
        final String path = (model == CameraType.ALPHA) ? "/wireless.cgi" : "/config/wireless.cgi";
        new Thread() {
            public final void run() {
                Map<String, String> map = null;
                try {
                    java.net.HttpURLConnection hc = openConnection2(path, null, null, GET_METHOD);
                    map = new java.util.HashMap<String, String>();
                    for (Map.Entry<String, List<String>> e : hc.getHeaderFields().entrySet()) {
                        // HttpURLConnection files the status line under a null key, so it is
                        // stored as "Status" here. Each value is the string form of its list, such
                        // as "[HTTP/1.1 401 Unauthorized]".
                        map.put(e.getKey() == null ? "Status" : e.getKey(), String.valueOf(e.getValue()));
                    }
                    hc.disconnect();
                } catch (Exception e) {
                    map = null;
                    logError("checkConnection", e);
                }
                // This call sits outside the try, so exactly one result reaches callback, and
                // callback must not be null.
                callback.onInfo(map);
            }
        }.start();
    }

    /**
     * Accepts a parsed network only if ssid and mode are non-empty, plus a non-empty encryption
     * for ALPHA cameras, or a non-empty encryptionMode and auth for other cameras. A null entry
     * gives false, which lets parseNetworks pass over the not-yet-created first entry.
     */
    private boolean isValidNetwork(DeviceInfo wi) {
        boolean valid = false;
        if (wi != null) {
            if ((wi.ssid != null && wi.ssid.length() != 0)
                    && (wi.mode != null && wi.mode.length() != 0)) {
                if (model == CameraType.ALPHA) {
                    if (wi.encryption != null && wi.encryption.length() != 0) {
                        valid = true;
                    }
                } else {
                    if((wi.encryptionMode!=null && wi.encryptionMode.length() != 0) &&
                            (wi.auth!=null && wi.auth.length() != 0)){
                        valid = true;
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Builds networks from key=value survey lines: each ssid line starts a new entry, and the
     * signal, mode, encryption and auth lines that follow it fill that entry in. Returns null for
     * a null or empty list.
     */
    private ArrayList<DeviceInfo> parseNetworks(List<String> list) {
        ArrayList<DeviceInfo> networkList = null;
        if(list!=null && (list.size() != 0)){
            networkList = new ArrayList<DeviceInfo>();
            String key;
            String val;
            String keyLow;
            DeviceInfo currentNetwork = null;
            for (int i = 0; i < list.size(); i++) {
                try {
                    String line = list.get(i);
                    // Lines without "=" are skipped. For every key except ssid, the value is only
                    // the text between the first and second "=".
                    String[] keyVal = line.split("=");
                    if(keyVal.length<2){
                        continue;
                    }
                    key = keyVal[0];
                    val = keyVal[1];
                    // The ssid value is taken as the rest of the line, so a name that contains "="
                    // survives: "ssid=Home=Net" gives "Home=Net" rather than "Home". This check is
                    // case-sensitive, unlike the lower-cased type lookup below.
                    if (key.equals("ssid")) {
                        String prefix = key + "=";
                        val = list.get(i).replace(prefix, "");
                    }

                    keyLow = key.toLowerCase();

                    // 0 -> not supported
                    // 1 -> ssid, starts a new network
                    // 2 -> signal
                    // 3, 4 -> mode, encryption for ALPHA cameras
                    // 5, 6, 7 -> mode, encryption, auth for other cameras
                    int type = 0;
                    if (keyLow.equals("ssid")){
                        type = 1;
                    } else if (keyLow.equals("signal")){
                        type = 2;
                    } else if (keyLow.equals("mode")) {
                        if (model == CameraType.ALPHA) {
                            type = 3;
                        } else {
                            type = 5;
                        }
                    } else if (keyLow.equals("encryption")) {
                        if (model == CameraType.ALPHA) {
                            type = 4;
                        } else {
                            type = 6;
                        }
                    } else if(keyLow.equals("auth")){
                        type = 7;
                    }

                    if (type > 0) {
                        // An ssid line closes the previous entry, keeping it only if it is valid,
                        // and then starts a new one. A field line that comes before any ssid line
                        // hits the null entry, throws, and is dropped by the per-line catch.
                        if (type == 1) {
                            if (isValidNetwork(currentNetwork)){
                                networkList.add(currentNetwork);
                            }
                            currentNetwork = new DeviceInfo();
                        }
                        switch (type) {
                            case 1:
                                currentNetwork.ssid = val;
                                break;
                            case 2:
                                // A non-numeric signal throws, and only this line is dropped.
                                currentNetwork.signal = Integer.parseInt(val);
                                break;
                            case 3:
                                currentNetwork.mode = val;
                                break;
                            case 4:
                                currentNetwork.encryption = val;
                                break;
                            case 5:
                                // Non-ALPHA modes are stored as codes: exactly "Adhoc" gives "0",
                                // and any other value gives "1".
                                if(val.equals("Adhoc")){
                                    currentNetwork.mode = "0";
                                }else{
                                    currentNetwork.mode = "1";
                                }
                                break;
                            case 6:
                                // Fills both fields, so the entry passes isValidNetwork's
                                // encryptionMode check and still carries encryption.
                                currentNetwork.encryptionMode = currentNetwork.encryption = val;
                                break;
                            case 7:
                                currentNetwork.auth = val;
                                break;
                        }
                    }
                } catch (Exception e) {
                }
            }

            // The last entry has no following ssid line to close it, so it is checked and added
            // here.
            if (isValidNetwork(currentNetwork)){
                networkList.add(currentNetwork);
            }
        }
        return networkList;
    }

    public static void invokeCallback(WirelessDoneCallback c){
        c.onDone();
    }

    public static interface WirelessDoneCallback{
        public void onDone();
    }

    public ArrayList<DeviceInfo> networks = new ArrayList<DeviceInfo>();

    public DeviceInfo selectedNetwork;
    /**
     * Maps an auth code and key to a result code. Auth 0 gives "0". Auth 1 gives "2" for a
     * 5-character key, "3" for a 13-character key and "" for any other length. Auth 3, 6, 7 or 8
     * gives "4". Any other auth, or a null encryption, gives "".
     */
    public static String getEncryptionType(int auth,String encryption){
        String returnVal = "";
        if(encryption!=null){
            switch(auth){
            case 0: returnVal = "0";break;
            case 1:
                if(encryption.length()==5){
                    returnVal = "2";
                }else if(encryption.length()==13){
                    returnVal = "3";
                }
                break;
            case 3:
            case 6:
            case 7:
            case 8:
                returnVal = "4";break;
            }
        }
        return returnVal;
    }
}
