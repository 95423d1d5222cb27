/*
 * Wraps one WebSocketClient connection to a device server, turns its callbacks into Event messages
 * posted to the caller's Handler, and builds the request maps for each device command. The
 * listeners registered in the constructor keep the connected and connecting flags current. A
 * "sign_in" reply records the client id, derives a session token from the password and the
 * server's salt, and starts a keep-alive loop. The request methods fill a Request map and pass it
 * to send, which stamps a shared sequence_id and posts the JSON text to the socket's handler
 * thread. release clears the handler, so after close no events or keep-alives run.
 */
package com.drarano.solsalix.device;

import android.os.Handler;

import com.drarano.solsalix.crypto.Sha1Util;
import com.drarano.solsalix.device.request.Request;
import com.drarano.solsalix.i.net.JsonHelper;
import com.drarano.solsalix.i.net.SendRunnable;
import com.drarano.solsalix.i.net.WebSocketClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONStringer;

public final class DeviceSession {

    /**
     * value is the integer written to the "type" field of a get_status request.
     */
    public enum SensorType {

        TYPE_TEMPERATURE(1),
        TYPE_HUMIDITY(2),
        TYPE_ILLUMINANCE(3),
        TYPE_CO2_DENSITY(4),
        TYPE_BG_NOISE(5),
        TYPE_PWR_CONSMP(6),
        TYPE_SD_STATUS(7);

        public int value;

        SensorType(int value) {
            this.value = value;
        }
    }

    /**
     * CONNECTING is posted before each connect attempt, CONNECTED and DISCONNECT come from socket
     * callbacks or disconnect(), and DATA_RSP carries every parsed reply except keep_alive.
     */
    public enum EventType {

        TYPE_DEV_CONNECTED,
        TYPE_DEV_CONNECTING,
        TYPE_DEV_DISCONNECT,
        TYPE_DATA_RSP
    }

    /**
     * One entry of a get_setting or set_setting list; idx -1 means "no index" to setSetting, which
     * then leaves it out, while getSetting sends it as is.
     */
    public static final class Setting {
        public Setting() {
            super();
        }
        public Integer uid;
        public Integer idx = -1;
        public Integer type;
        public String name;
        public HashMap<String, Object> metadata = new HashMap<String, Object>();
    }

    /**
     * data is a status string for connection events or the parsed reply map for DATA_RSP; deviceId
     * is that map's device_id, else its client_id, and "" for non-map data.
     */
    public final class Event {

        public Event(DeviceSession device, EventType eventType, String deviceId, Object data) {
            super();
            this.device = device;
            this.deviceId = deviceId;
            this.eventType = eventType;
            this.data = data;
        }
        public String deviceId;
        public DeviceSession device;
        public Object data;
        public EventType eventType;
    }

    /**
     * Static, so every session in the process shares one counter; send increments before use, so
     * the first stamped id is 1001.
     */
    static Integer sequenceId = 1000;
    int count = 0;
    /**
     * Holds "<device_id>-<sha1 hex>" once a sign_in reply arrives; stays null until then.
     */
    String sessionToken;
    String deviceType = "UnifyDevice";
    /**
     * Set only by the socket callbacks; send drops every message while it is false.
     */
    boolean connected = false;
    /**
     * Receives event messages and keep-alive runnables; release sets it to null, after which
     * dispatchEvent and scheduleKeepAlive do nothing.
     */
    Handler handler;
    WebSocketClient socket;
    String lastUrl;

    public String clientId = "";
    public String deviceId = "";
    /**
     * Hashed with the server salt when the sign_in reply has init other than 0, and returned as
     * the token itself when useSessionToken is true.
     */
    public String password;
    /**
     * Used in place of password when the sign_in reply carries init 0.
     */
    public String defaultPassword = "123456";
    public boolean connecting = false;
    boolean signingIn = false;
    public boolean closing = false;
    boolean keepAliveEnabled = true;
    String deviceIdForKeepAlive = "0";
    /**
     * The one pending keep-alive, kept so a new schedule can cancel it before posting another.
     */
    Runnable keepAliveRunnable;

    /**
     * Registered in the socket's map under its hashCode, the same key release uses to remove it.
     */
    WebSocketClient.ConnectionListener connectionListener = new WebSocketClient.ConnectionListener() {

        @Override
        public final void onConnected() {
            connected = true;
            connecting = false;
            dispatchEvent(EventType.TYPE_DEV_CONNECTED, "onConnect");
        }

        @Override
        public final void onConnectionError(Exception e) {
            // e can be null when the close callback reports a close without an exception, so the
            // event data is then null.
            dispatchEvent(EventType.TYPE_DEV_DISCONNECT, e != null ? e.getMessage() : null);
            connected = false;
            connecting = false;
        }
    };

    /**
     * Runs on the WebSocketClient handler's thread; text whose top level is not a JSON object
     * parses to null and is ignored.
     */
    WebSocketClient.MessageListener messageListener = new WebSocketClient.MessageListener() {

        @SuppressWarnings("unchecked")
        @Override
        public final void onMessage(String jsonString) {
            if (jsonString != null) {
                HashMap<String, Object> response = (HashMap<String, Object>) JsonHelper.parse(jsonString);
                if (response != null) {
                    // If a reply lacks "command", the equals call throws; the runnable in
                    // WebSocketClient catches and prints it, and no event is sent.
                    final String command = (String) response.get("command");
                    response.get("role");
                    boolean dispatchEvent = true;
                    if (command.equals("sign_in")) {
                        String clientId = (String) response.get("client_id");
                        // A missing or empty client_id keeps the value stored by signIn.
                        if (clientId != null && !clientId.isEmpty()) {
                            DeviceSession.this.clientId = clientId;
                        }
                        if (!useSessionToken) {
                            Integer init = (Integer) response.get("init");
                            String deviceId = (String) response.get("device_id");
                            String salt = (String) response.get("salt");
                            String password;
                            // Example: init 0 picks the default password; init 1 or no init key
                            // picks the stored password.
                            if (init != null && init == 0) {
                                password = defaultPassword;
                            } else {
                                password = DeviceSession.this.password;
                            }
                            // Hex SHA-1 of password followed by salt; a missing salt is
                            // concatenated as the text "null".
                            String authentication = Sha1Util.sha1Hex(password + salt);
                            sessionToken = deviceId + "-" + authentication;
                            deviceIdForKeepAlive = deviceId;
                        }
                        // Every sign_in reply reschedules, cancelling the keep-alive already
                        // pending.
                        if (keepAliveEnabled) {
                            scheduleKeepAlive();
                        }
                    } else if (command.equals("keep_alive")) {
                        // keep_alive replies stop here; all other commands, sign_in included,
                        // reach the handler as TYPE_DATA_RSP.
                        dispatchEvent = false;
                    }
                    if (dispatchEvent) {
                        dispatchEvent(EventType.TYPE_DATA_RSP, response);
                    }
                }
            }
        }
    };
    /**
     * false from the constructor; when true, sign_in replies skip token derivation and
     * getDeviceToken returns password.
     */
    boolean useSessionToken;
    /**
     * Keyed by device id and written only by setActivationState.
     */
    public HashMap<String, Integer> activationStates = new HashMap<String, Integer>();

    /**
     * Must run on a thread with a Looper, because WebSocketClient creates its Handler on the
     * constructing thread.
     */
    public DeviceSession(Handler handler) {
        this.socket = new WebSocketClient();
        this.socket.connectionListeners.put(this.connectionListener.hashCode(), this.connectionListener);
        // Only one message listener exists per socket, so this assignment replaces any earlier
        // one.
        this.socket.listener = this.messageListener;
        this.handler = handler;
        useSessionToken = false;
        keepAliveEnabled = true;
    }

    public final boolean connect(String url) {
        boolean result = false;
        this.lastUrl = url;
        if (this.socket != null) {
            this.connecting = true;
            this.dispatchEvent(EventType.TYPE_DEV_CONNECTING, "connecting");
            result = this.socket.connect(url);
            if (!result) {
                // an address the socket refuses starts no connect, so no callback would clear the flag
                this.connecting = false;
            }
        }
        return result;
    }

    /**
     * After disconnect the close callback clears the socket connection without calling the
     * listeners, so connected can stay true; checking the socket covers that case.
     */
    public final synchronized boolean isConnected() {
        return this.connected && this.socket.isConnected();
    }

    public final synchronized boolean isConnecting() {
        return this.connecting;
    }

    /**
     * Setting stopped makes the close callback skip the error listeners, so this method posts the
     * DISCONNECT event itself.
     */
    public final void disconnect() {
        if (this.socket != null && this.socket.connection != null) {
            this.socket.stopped = true;
            this.socket.connection.close();
        }
        this.connecting = false;
        this.dispatchEvent(EventType.TYPE_DEV_DISCONNECT, "disconnecting");
    }

    /**
     * release runs first and clears the handler, so the DISCONNECT event from disconnect is not
     * delivered.
     */
    public final void close() {
        this.closing = true;
        this.release();
        this.disconnect();
    }

    public final void setAddress(String url) {
        this.lastUrl = url;
    }

    /**
     * Removing all callbacks also drops the pending keep-alive and any event messages not yet
     * handled.
     */
    public final void release() {
        this.handler.removeCallbacksAndMessages(null);
        this.handler = null;
        this.socket.connectionListeners.remove(Integer.valueOf(this.connectionListener.hashCode()));
        this.keepAliveEnabled = false;
    }

    /**
     * Each run sends keep_alive and reschedules only while the socket holds a connection, so the
     * loop ends on disconnect and restarts with the next sign_in reply.
     */
    final void scheduleKeepAlive() {
        if (this.handler != null) {
            Runnable runnable = new Runnable() {

                @Override
                public final void run() {
                    if (keepAliveEnabled) {
                        try {
                            Request request = new Request("keep_alive", clientId, getDeviceToken());
                            send(request.toMap(), false);
                            if (socket != null && socket.isConnected()) {
                                scheduleKeepAlive();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            if (this.keepAliveRunnable != null) {
                this.handler.removeCallbacks(this.keepAliveRunnable);
            }
            this.keepAliveRunnable = runnable;
            // postDelayed takes milliseconds, so keep-alives go out every 30 seconds.
            this.handler.postDelayed(runnable, 30000);
        }

    }

    /**
     * Sent with no device token; the reply supplies the salt that the token is derived from.
     */
    public void signIn(String clientId) {
        this.clientId = clientId;
        Request request = new Request("sign_in", clientId);
        this.send(request.toMap(), false);
    }

    /**
     * timestamp is the caller's value for the viewing request, separate from the request time
     * passed to Request.
     */
    public void startViewing(String deviceId, int streamProfileId, long timestamp) {
        Request request = new Request("start_viewing", this.clientId, deviceId, this.getDeviceToken(), currentTimestamp());
        HashMap<String, Object> map = request.toMap();
        // These four puts write the values given to Request under fixed key names, whatever keys
        // toMap produces.
        map.put("command", "start_viewing");
        map.put("device_id", deviceId);
        map.put("client_id", this.clientId);
        map.put("device_token", this.getDeviceToken());
        HashMap<String, Object> viewing = new HashMap<String, Object>();
        viewing.put("type", streamProfileId);
        viewing.put("timestamp", timestamp);
        map.put("viewing", viewing);
        this.send(map, false);
    }

    /**
     * Every field is sent even when null, and idx as -1; metadata is not sent.
     */
    public void getSetting(String deviceId, ArrayList<Setting> settings) {
        Request request = new Request("get_setting", this.clientId, deviceId, this.getDeviceToken(), currentTimestamp());
        HashMap<String, Object> map = request.toMap();
        List<HashMap<String, Object>> settingList = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> set;
        for (Setting setting : settings) {
            set = new HashMap<String, Object>();
            set.put("uid", setting.uid);
            set.put("idx", setting.idx);
            set.put("type", setting.type);
            set.put("name", setting.name);
            settingList.add(set);
        }
        map.put("setting", settingList);
        this.send(map, false);
    }

    /**
     * Example: a Setting with idx -1 and null name sends only uid, type and metadata, which is {}
     * by default.
     */
    public void setSetting(String deviceId, ArrayList<Setting> settings) {
        Request request = new Request("set_setting", this.clientId, deviceId, this.getDeviceToken(), currentTimestamp());
        HashMap<String, Object> map = request.toMap();
        List<HashMap<String, Object>> settingList = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> set;
        for (Setting setting : settings) {
            set = new HashMap<String, Object>();
            set.put("uid", setting.uid);
            if (setting.idx >= 0) {
                set.put("idx", setting.idx);
            }
            set.put("type", setting.type);
            if (setting.name != null) {
                set.put("name", setting.name);
            }
            if (setting.metadata != null) {
                set.put("metadata", setting.metadata);
            }
            settingList.add(set);
        }
        map.put("setting", settingList);
        send(map, false);
    }

    /**
     * uid and type are nested in a "status" object, not sent at the top level.
     */
    public void getStatus(String deviceId, int uid, int type) {
        Request request = new Request("get_status", this.clientId, deviceId, this.getDeviceToken(), currentTimestamp());
        HashMap<String, Object> map = request.toMap();
        HashMap<String, Object> status = new HashMap<String, Object>();
        status.put("uid", uid);
        status.put("type", type);
        map.put("status", status);
        this.send(map, false);
    }

    // the SD card status (sensor type 7) of the device's first unit
    public void requestStorageInfo(String deviceId) {
        this.getStatus(deviceId, 0, SensorType.TYPE_SD_STATUS.value);
    }

    // the local activation state of a device (1 removed, 2 added)
    public void setActivationState(String deviceId, int state) {
        this.activationStates.put(deviceId, state);
    }

    public void sdListEvent(String deviceId, long startTime, long endTime) {
        Request request = new Request("sd_list_event", this.clientId, deviceId, this.getDeviceToken(), currentTimestamp());
        HashMap<String, Object> map = request.toMap();
        map.put("start_time", startTime);
        map.put("end_time", endTime);
        this.send(map, false);
    }

    public void sdListSnapshot(String deviceId, long startTime, long endTime) {
        Request request = new Request("sd_list_snapshot", this.clientId, deviceId, this.getDeviceToken(), currentTimestamp());
        HashMap<String, Object> map = request.toMap();
        map.put("start_time", startTime);
        map.put("end_time", endTime);
        this.send(map, false);
    }

    public void getServiceLevel(String deviceId) {
        Request request = new Request("get_service_level", this.clientId, deviceId, this.getDeviceToken(), currentTimestamp());
        HashMap<String, Object> map = request.toMap();
        this.send(map, false);
    }

    public void setServiceLevel(String deviceId, int streamType) {
        Request request = new Request("set_service_level", this.clientId, deviceId, this.getDeviceToken(), currentTimestamp());
        HashMap<String, Object> map = request.toMap();
        map.put("stream_type", streamType);
        this.send(map, false);
    }

    /**
     * Adds sequence_id to the caller's map; messages are dropped without notice when not connected
     * or when serialization fails, which happens after the id is used up.
     */
    public final void send(HashMap<String, Object> object, boolean ignoreSequenceId) {
        if (this.socket != null && this.connected) {
            String message = null;
            if (!ignoreSequenceId) {
                int id = sequenceId + 1;
                sequenceId = Integer.valueOf(id);
                object.put("sequence_id", sequenceId);
            }
            JSONStringer json = JsonHelper.toJson(object);
            if (json == null) {
                return;
            }
            message = json.toString();
            // The write happens later on the socket handler's thread, through whatever connection
            // exists then.
            this.socket.handler.post(new SendRunnable(this.socket, message));
        }
    }

    /**
     * Lets callers send their own maps, for example with ignoreSequenceId true to leave out
     * sequence_id.
     */
    public final void sendCommand(HashMap<String, Object> object, boolean ignoreSequenceId) {
        this.send(object, ignoreSequenceId);
    }

    private void dispatchEvent(EventType eventType, Object data) {
        if (this.handler != null) {
            String deviceId = "";
            if (data != null && (data instanceof HashMap<?, ?>)) {
                deviceId = (String) ((HashMap<?, ?>) data).get("device_id");
                if (deviceId == null || deviceId.isEmpty()) {
                    deviceId = (String) ((HashMap<?, ?>) data).get("client_id");
                }
            }
            // Overwritten by every event, so a connection event resets it to "".
            this.deviceId = deviceId;
            Event event = new Event(this, eventType, deviceId, data);
            // message what 2600 carries a device event
            this.handler.obtainMessage(2600, event).sendToTarget();
        }
    }

    /**
     * Unix time in whole seconds; 1,234,567 ms becomes 1234.
     */
    public static int currentTimestamp() {
        return (int) (new Date().getTime() / 1000);
    }

    /**
     * Without useSessionToken this is null until the first sign_in reply.
     */
    public final String getDeviceToken() {
        return this.useSessionToken ? this.password : this.sessionToken;
    }
}
