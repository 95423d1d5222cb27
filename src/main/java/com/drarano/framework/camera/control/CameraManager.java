package com.drarano.framework.camera.control;

import com.drarano.framework.http.ConnectionConfig;
import com.drarano.framework.http.HttpResult;
import com.drarano.framework.http.ResultListener;
import com.drarano.framework.profile.CameraInfo;
import com.drarano.framework.profile.CameraType;
import com.drarano.framework.profile.DeviceSpec;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-camera front end over shared singleton controllers. Each call first gives the controller
 * this manager's requestConfig and a request id, and only then starts the work, so that setup must
 * stay before the start. Because the controllers are shared, the settings of the last caller are
 * the ones in use.
 */
public final class CameraManager {
	public CameraType deviceModel;
	public int timeoutSeconds;
	/**
	 * Holds the latest result for each request id, keyed by the id as a decimal string. A newer
	 * result with the same id replaces the older one.
	 */
	private Map<String, Object> responseCache;
    // request ids handed to the controllers; there is no id 54
    public static int operationCode1 = 1;
    public static int operationCode2 = 2;
    public static int operationCode3 = 3;
    public static int operationCode4 = 4;
    public static int operationCode5 = 5;
    public static int operationCode6 = 6;
    public static int operationCode7 = 7;
    public static int operationCode8 = 8;
    public static int operationCode9 = 9;
    public static int operationCode10 = 10;
    public static int operationCode11 = 11;
    public static int operationCode12 = 12;
    public static int operationCode13 = 13;
    public static int operationCode14 = 14;
    public static int operationCode15 = 15;
    public static int operationCode16 = 16;
    public static int operationCode17 = 17;
    public static int operationCode18 = 18;
    public static int operationCode19 = 19;
    public static int operationCode20 = 20;
    public static int operationCode21 = 21;
    public static int operationCode22 = 22;
    public static int operationCode23 = 23;
    public static int operationCode24 = 24;
    public static int operationCode25 = 25;
    public static int operationCode26 = 26;
    public static int operationCode27 = 27;
    public static int operationCode28 = 28;
    public static int operationCode29 = 29;
    public static int operationCode30 = 30;
    public static int operationCode31 = 31;
    public static int operationCode32 = 32;
    public static int operationCode33 = 33;
    public static int operationCode34 = 34;
    public static int operationCode35 = 35;
    public static int operationCode36 = 36;
    public static int operationCode37 = 37;
    public static int operationCode38 = 38;
    public static int operationCode39 = 39;
    public static int operationCode40 = 40;
    public static int operationCode41 = 41;
    public static int operationCode42 = 42;
    public static int operationCode43 = 43;
    public static int operationCode44 = 44;
    public static int operationCode45 = 45;
    public static int operationCode46 = 46;
    public static int operationCode47 = 47;
    public static int operationCode48 = 48;
    public static int operationCode49 = 49;
    public static int operationCode50 = 50;
    public static int operationCode51 = 51;
    public static int operationCode52 = 52;
    public static int operationCode53 = 53;
    public static int operationCode55 = 55;
    public static int operationCode56 = 56;
    public static int operationCode57 = 57;
    public static int operationCode58 = 58;
    public static int operationCode59 = 59;
    public static int operationCode60 = 60;
    public static int operationCode61 = 61;
    public static int operationCode62 = 62;
    public static int operationCode63 = 63;
    public static int operationCode64 = 64;
    public static int operationCode65 = 65;
    public static int operationCode66 = 66;
    public static int operationCode67 = 67;
    public static int operationCode68 = 68;
    public static int operationCode69 = 69;
    public static int operationCode70 = 70;
    public static int operationCode71 = 71;
    public static int operationCode72 = 72;
    public static int operationCode73 = 73;
    public static int operationCode74 = 74;
    public static int operationCode75 = 75;
    public static int operationCode76 = 76;
    public static int operationCode77 = 77;
    public static int operationCode78 = 78;
    public static int operationCode79 = 79;
    public static int operationCode80 = 80;
    public static int operationCode81 = 81;
    public static int operationCode82 = 82;
    public static int operationCode83 = 83;
    public static int operationCode84 = 84;
    public static int operationCode85 = 85;
    public static int operationCode86 = 86;
    public static int operationCode87 = 87;
    public static int operationCode88 = 88;
    public static int operationCode89 = 89;
    public static int operationCode90 = 90;
    public static int operationCode91 = 91;
    public static int operationCode92 = 92;
    public static int operationCode93 = 93;
    public static int operationCode94 = 94;
    public static int operationCode95 = 95;
    public static int operationCode96 = 96;
    public static int operationCode97 = 97;
    public static int operationCode98 = 98;
    public static int operationCode99 = 99;
    public static int operationCode100 = 100;
    public static int operationCode101 = 101;
    public static int operationCode102 = 102;
    public static int operationCode103 = 103;
    public static int operationCode104 = 104;
    /**
     * setConnectionConfig refills this object in place rather than replacing it.
     */
    public ConnectionConfig requestConfig;
    public DeviceSpec.CameraSettings cgiSettings;

    // caches every result that carries a request id
    public ResultListener responseListener = new ResultListener() {
        @Override
        public final void onResult(HttpResult result) {
            // Results with mode 0 or below are not cached. Calls that share an id overwrite each
            // other's entry.
            if (result.mode > 0)
                responseCache.put("" + result.mode, result);
        }
    };

    public CameraInfo cameraInfo;

    /**
     * setConnectionConfig runs first so requestConfig exists before anything else. responseCache
     * is created last, so the listener must not receive a result before the constructor finishes.
     */
    public CameraManager(ConnectionConfig connectionConfig, CameraType cameraType) {
        setConnectionConfig(connectionConfig);
        deviceModel = cameraType;
        // The two sendCommand methods pass this value to RecordingController.setTimeout; 80 is
        // only the starting value.
        timeoutSeconds = 80;
        responseCache = new HashMap<>();
    }

    public final void setConnectionConfig(ConnectionConfig connectionConfig) {
        // The target is created once, and later calls reuse the same object.
        if (requestConfig == null)
            requestConfig = new ConnectionConfig();
        ConnectionConfig.copyFrom(requestConfig, connectionConfig);
    }

    /**
     * Writes the value to requestConfig.mode. Does nothing when requestConfig has been set to
     * null.
     */
    public final void setRetryCount(int mode) {
        if (requestConfig != null)
            requestConfig.mode = mode;
    }

    /**
     * Points AudioController at this camera under id 12 and starts AudioController$2. Returns at
     * once, since the work runs on that thread.
     */
    public final void refresh() {
        AudioController.getInstance().setConnectionConfig(requestConfig);
        AudioController.getInstance().setListener(operationCode12, responseListener);
        AudioController controller = AudioController.getInstance();
        new AudioController$2(controller).start();
    }

    public final void fetchDeviceList(DeviceListController.DeviceListCallback callback) {
        DeviceListController.getInstance().setConnectionConfig(requestConfig);
        DeviceListController.getInstance().setListener(operationCode22, responseListener);
        DeviceListController controller = DeviceListController.getInstance();
        new DeviceListController$1(controller, callback).start();
    }

    public final void fetchDeviceListWithParams(Map<String, Object> params, DeviceListController.DeviceListCallback callback) {
        DeviceListController.getInstance().setConnectionConfig(requestConfig);
        DeviceListController.getInstance().setListener(operationCode23, responseListener);
        DeviceListController controller = DeviceListController.getInstance();
        new DeviceListController$2(controller, params, callback).start();
    }

    /**
     * Reads channel and bandwidth from cameraInfo, so cameraInfo must be set before this call or
     * it throws NullPointerException.
     */
    public final void setWirelessChannel(int channel, int bandwidth, WirelessController.WirelessCallback callback) {
        WirelessController.getInstance().setConnectionConfig(requestConfig);
        WirelessController.getInstance().setListener(operationCode24, responseListener);
        WirelessController.getInstance().cameraInfo = cameraInfo;
        WirelessController controller = WirelessController.getInstance();
        // nothing to send when the camera already uses these values
        if (controller.cameraInfo.channel == channel && controller.cameraInfo.bandwidth == bandwidth) {
            // In this branch the callback runs on the caller's thread; in the other branch it runs
            // on the started thread.
            callback.onResult(true);
        } else {
            new WirelessController$3(controller, channel, bandwidth, callback).start();
        }
    }

    public final void setWirelessMode(int mode, WirelessController.WirelessCallback callback) {
        WirelessController.getInstance().setConnectionConfig(requestConfig);
        WirelessController.getInstance().setListener(operationCode28, responseListener);
        WirelessController controller = WirelessController.getInstance();
        new WirelessController$1(controller, mode, callback).start();
    }

    public final void applyWirelessConfig(WirelessController.WirelessConfigCallback callback) {
        WirelessController.getInstance().setConnectionConfig(requestConfig);
        WirelessController.getInstance().setListener(operationCode29, responseListener);
        WirelessController.getInstance().cameraInfo = cameraInfo;
        WirelessController controller = WirelessController.getInstance();
        new WirelessController$6(controller, callback).start();
    }

    /**
     * nightMode 1, 2 and 3 mean night, day and auto. ALPHA cameras take DayNightMode 3, 2 and 0
     * for them, and other models take the words. Any other value still sends an empty parameter
     * map.
     */
    public final void changeNightMode(int nightMode, NightModeController.NightModeCallback callback) {
        NightModeController.getInstance().setConnectionConfig(requestConfig);
        NightModeController.getInstance().setListener(operationCode30, responseListener);
        NightModeController.getInstance().model = deviceModel;
        NightModeController controller = NightModeController.getInstance();
        try {
            Map<String, Object> params = new HashMap<>();
            if (controller.model == CameraType.ALPHA) {
                switch (nightMode) {
                    case 1:
                        params.put("DayNightMode", "3");
                        break;
                    case 2:
                        params.put("DayNightMode", "2");
                        break;
                    case 3:
                        params.put("DayNightMode", "0");
                        break;
                    default:
                        break;
                }
            } else {
                switch (nightMode) {
                    case 1:
                        params.put("mode", "night");
                        break;
                    case 2:
                        params.put("mode", "day");
                        break;
                    case 3:
                        params.put("mode", "auto");
                        break;
                    default:
                        break;
                }
            }
            NightModeController$1 resultHandler = new NightModeController$1(controller, callback);
            new NightModeController$4(controller, params, resultHandler).start();
        } catch (Exception e) {
            // Only failures while building or starting the request land here. The callback gets -1
            // and, unlike in getNightMode, must not be null.
            callback.onError(-1);
            e.printStackTrace();
            controller.logException("changeNightMode", e);
        }
    }

    public final void getNightMode(NightModeController.NightModeCallback callback) {
        NightModeController.getInstance().setConnectionConfig(requestConfig);
        NightModeController.getInstance().setListener(operationCode31, responseListener);
        NightModeController.getInstance().model = deviceModel;
        NightModeController controller = NightModeController.getInstance();
        try {
            NightModeController$2 resultHandler = new NightModeController$2(controller, callback);
            new NightModeController$3(controller, resultHandler).start();
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(-1);
            }
            e.printStackTrace();
            controller.logException("getNightMode", e);
        }
    }

    /**
     * displayMode 1 to 6 pick the layouts 1O, 1R, 2P, 1O3R, 4R and 1P2R. Any other value passes a
     * null path to sendDisplayRequest.
     */
    public final void setDisplayMode(int displayMode, DisplayModeController.DisplayModeCallback callback) {
        DisplayModeController.getInstance().setConnectionConfig(requestConfig);
        DisplayModeController.getInstance().setListener(operationCode34, responseListener);
        DisplayModeController controller = DisplayModeController.getInstance();
        String path = null;
        switch (displayMode) {
            case 1:
                path = "/config/displaymode.cgi?mode=1O";
                break;
            case 2:
                path = "/config/displaymode.cgi?mode=1R";
                break;
            case 3:
                path = "/config/displaymode.cgi?mode=2P";
                break;
            case 4:
                path = "/config/displaymode.cgi?mode=1O3R";
                break;
            case 5:
                path = "/config/displaymode.cgi?mode=4R";
                break;
            case 6:
                path = "/config/displaymode.cgi?mode=1P2R";
                break;
            default:
                break;
        }
        controller.sendDisplayRequest(path, callback);
    }

    public final void getDisplayMode(DisplayModeController.DisplayModeCallback callback) {
        DisplayModeController.getInstance().setConnectionConfig(requestConfig);
        DisplayModeController.getInstance().setListener(operationCode35, responseListener);
        // The same path without a query string reads the current mode.
        DisplayModeController.getInstance().sendDisplayRequest("/config/displaymode.cgi", callback);
    }

    public final void getDisplayStatus(DisplayModeController.DisplayStatusCallback callback) {
        DisplayModeController.getInstance().setConnectionConfig(requestConfig);
        DisplayModeController.getInstance().setListener(operationCode36, responseListener);
        DisplayModeController controller = DisplayModeController.getInstance();
        new DisplayModeController$2(controller, callback).start();
    }

    public final void getCameraDatetime(DateTimeController.DateTimeMapCallback callback) {
        DateTimeController.getInstance().setConnectionConfig(requestConfig);
        DateTimeController.getInstance().setListener(operationCode39, responseListener);
        DateTimeController.getInstance().model = deviceModel;
        DateTimeController controller = DateTimeController.getInstance();
        new DateTimeController$2(controller, callback).start();
    }

    public final void getLedState(LedController.LedCallback callback) {
        LedController.getInstance().setConnectionConfig(requestConfig);
        LedController.getInstance().setListener(operationCode42, responseListener);
        LedController.getInstance().model = deviceModel;
        LedController controller = LedController.getInstance();
        controller.fetchLedState(new LedController$2(controller, callback));
    }

    /**
     * ALPHA cameras take 1 or 0 for the LED flag, and other models take yes or no. brightnessMode
     * is sent as its decimal string with no range check.
     */
    public final void setLedState(boolean ledEnabled, int brightnessMode, LedController.LedCallback callback) {
        LedController.getInstance().setConnectionConfig(requestConfig);
        LedController.getInstance().setListener(operationCode43, responseListener);
        LedController.getInstance().model = deviceModel;
        LedController controller = LedController.getInstance();
        Map<String, Object> params = new HashMap<>();
        if (controller.model == CameraType.ALPHA) {
            String ledValue = ledEnabled ? "1" : "0";
            params.put(LedController.ALPHA_KEY_LED, ledValue);
            params.put(LedController.ALPHA_KEY_BRIGHTNESS, String.valueOf(brightnessMode));
        } else {
            String ledValue = ledEnabled ? "yes" : "no";
            params.put(LedController.KEY_LED, ledValue);
            params.put(LedController.KEY_BRIGHTNESS, String.valueOf(brightnessMode));
        }
        LedController$1 resultHandler = new LedController$1(controller, callback);
        new LedController$4(controller, params, resultHandler).start();
    }

    public final void getFirmwareInfo(FirmwareController.FirmwareCallback callback) {
        FirmwareController.getInstance().setConnectionConfig(requestConfig);
        FirmwareController.getInstance().setListener(operationCode45, responseListener);
        FirmwareController.getInstance().model = deviceModel;
        FirmwareController.getInstance().fetchFirmwareInfo(callback);
    }

    /**
     * Static, so it switches off the check on the one shared BabyCamStatusController for every
     * manager.
     */
    public static void disableSessionCheck() {
        BabyCamStatusController.getInstance().sessionCheckEnabled = false;
    }

    /**
     * Enabling needs a non-null securityPassword, because isEmpty is called on it. The key index
     * goes only to ALPHA cameras and only when it is above 0.
     */
    public final void setWifiConnection(boolean enable, int securityMode, String securityPassword,
                                        int securityKeyIndex, boolean promptInput,
                                        WifiController.WifiStatusCallback callback) {
        WifiController.getInstance().setConnectionConfig(requestConfig);
        WifiController.getInstance().setListener(operationCode51, responseListener);
        WifiController.getInstance().model = deviceModel;
        WifiController controller = WifiController.getInstance();
        Map<String, Object> params = new HashMap<>();
        if (enable) {
            if (controller.model == CameraType.ALPHA) {
                params.put(WifiController.ALPHA_KEY_ENABLE, WifiController.ALPHA_VALUE_ENABLED);
                params.put(WifiController.ALPHA_KEY_SECURITY, String.valueOf(securityMode));
                if (securityKeyIndex > 0) {
                    params.put(WifiController.ALPHA_KEY_INDEX, String.valueOf(securityKeyIndex));
                }
            } else {
                params.put(WifiController.KEY_ENABLE, WifiController.VALUE_ENABLED);
                params.put(WifiController.KEY_SECURITY, String.valueOf(securityMode));
            }
            // without a password the wifi list is fetched first
            if (securityPassword.isEmpty()) {
                // The params built above go along to WifiController$5 with the list request. The
                // return skips the direct connect below.
                controller.fetchWifiList(new WifiController$5(controller, callback, params));
                return;
            }
            if (controller.model == CameraType.ALPHA) {
                params.put(WifiController.ALPHA_KEY_PASSWORD, securityPassword);
            } else {
                params.put(WifiController.KEY_PASSWORD, securityPassword);
            }
        } else {
            if (controller.model == CameraType.ALPHA) {
                params.put(WifiController.ALPHA_KEY_ENABLE, WifiController.ALPHA_VALUE_DISABLED);
            } else {
                params.put(WifiController.KEY_ENABLE, WifiController.VALUE_DISABLED);
            }
            // When disabling, password and security are sent only if promptInput is set.
            if (promptInput) {
                if (controller.model == CameraType.ALPHA) {
                    params.put(WifiController.ALPHA_KEY_PASSWORD, securityPassword);
                    params.put(WifiController.ALPHA_KEY_SECURITY, String.valueOf(securityMode));
                } else {
                    params.put(WifiController.KEY_PASSWORD, securityPassword);
                    params.put(WifiController.KEY_SECURITY, String.valueOf(securityMode));
                }
            }
        }
        controller.connect(params, callback);
    }

    public final void getWifiList(WifiController.WifiListCallback callback) {
        WifiController.getInstance().setConnectionConfig(requestConfig);
        WifiController.getInstance().setListener(operationCode52, responseListener);
        WifiController.getInstance().model = deviceModel;
        WifiController.getInstance().fetchWifiList(callback);
    }

    public final void getWifiStatus(WifiController.WifiStatusCallback callback) {
        WifiController.getInstance().setConnectionConfig(requestConfig);
        WifiController.getInstance().setListener(operationCode53, responseListener);
        WifiController.getInstance().model = deviceModel;
        WifiController controller = WifiController.getInstance();
        controller.fetchWifiList(new WifiController$3(controller, callback));
    }

    /**
     * Uses id 51 like setWifiConnection, so their results share one cache entry.
     */
    public final void setWifiSettings(Map<String, Object> settings, WifiController.WifiSettingsCallback callback) {
        WifiController.getInstance().setConnectionConfig(requestConfig);
        WifiController.getInstance().setListener(operationCode51, responseListener);
        WifiController.getInstance().model = deviceModel;
        WifiController.getInstance().updateSettings(settings, callback);
    }

    public final void getNetworkInfo(NetworkController.NetworkCallback callback) {
        NetworkController.getInstance().setConnectionConfig(requestConfig);
        NetworkController.getInstance().setListener(operationCode55, responseListener);
        NetworkController controller = NetworkController.getInstance();
        new NetworkController$1(controller, callback).start();
    }

    public final void getNetworkInfoFor(String protocol, NetworkController.NetworkCallback callback) {
        NetworkController.getInstance().setConnectionConfig(requestConfig);
        NetworkController.getInstance().setListener(operationCode56, responseListener);
        NetworkController controller = NetworkController.getInstance();
        new NetworkController$2(controller, protocol, callback).start();
    }

    /**
     * Only points RecordingController at this camera under id 60; no request is started.
     */
    public final void startPlayback() {
        RecordingController.getInstance().setConnectionConfig(requestConfig);
        RecordingController.getInstance().setListener(operationCode60, responseListener);
    }

    public final void getRecordings(ResultListener listener) {
        RecordingController.getInstance().setConnectionConfig(requestConfig);
        RecordingController.getInstance().setListener(operationCode61, responseListener);
        RecordingController controller = RecordingController.getInstance();
        new RecordingController$1(controller, listener).start();
    }

    public final void getRecordingsFrom(String startTime, ResultListener listener) {
        RecordingController.getInstance().setConnectionConfig(requestConfig);
        RecordingController.getInstance().setListener(operationCode63, responseListener);
        RecordingController controller = RecordingController.getInstance();
        new RecordingController$9(controller, startTime, listener).start();
    }

    public final void getEvents(ResultListener listener) {
        RecordingController.getInstance().setConnectionConfig(requestConfig);
        RecordingController.getInstance().setListener(operationCode99, responseListener);
        RecordingController controller = RecordingController.getInstance();
        new RecordingController$2(controller, listener).start();
    }

    /**
     * getEventsByDate and getEventsInRange both use id 101 and share one cache entry.
     */
    public final void getEventsByDate(String date, ResultListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("date", date);
        RecordingController.getInstance().setConnectionConfig(requestConfig);
        RecordingController.getInstance().setListener(operationCode101, responseListener);
        RecordingController.getInstance().queryEvents(params, listener);
    }

    public final void getEventsInRange(int startIndex, int endIndex, ResultListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("start", startIndex);
        params.put("end", endIndex);
        RecordingController.getInstance().setConnectionConfig(requestConfig);
        RecordingController.getInstance().setListener(operationCode101, responseListener);
        RecordingController.getInstance().queryEvents(params, listener);
    }

    /**
     * Joins the dates with "|", so [a, b, c] becomes "a|b|c". An empty list sends an empty date
     * string, and a null list throws.
     */
    public final void getEventsForDates(List<String> dateList, ResultListener listener) {
        String dateString = "";
        for (int i = 0; i < dateList.size(); i++) {
            if (i == 0) {
                dateString = dateList.get(i);
            } else {
                dateString += ("|" + (String) dateList.get(i));
            }
        }
        Map<String, Object> params = new HashMap<>();
        params.put("date", dateString);
        RecordingController.getInstance().setConnectionConfig(requestConfig);
        RecordingController.getInstance().setListener(operationCode103, responseListener);
        RecordingController controller = RecordingController.getInstance();
        new RecordingController$6(controller, params, listener).start();
    }

    public final void getThumbnails(ResultListener listener) {
        RecordingController.getInstance().setConnectionConfig(requestConfig);
        RecordingController.getInstance().setListener(operationCode64, responseListener);
        RecordingController controller = RecordingController.getInstance();
        new RecordingController$10(controller, listener).start();
    }

    public final void getMotionData(Map<String, Object> motionDataParams, ResultListener listener) {
        RecordingController.getInstance().setConnectionConfig(requestConfig);
        RecordingController.getInstance().setListener(operationCode65, responseListener);
        RecordingController controller = RecordingController.getInstance();
        new RecordingController$11(controller, motionDataParams, listener).start();
    }

    /**
     * Blocks and returns the controller's reply string on the caller's thread. The timeout is set
     * on every call because the controller is shared.
     */
    public final String sendCommandSimple(String commandName) {
        RecordingController.getInstance().setConnectionConfig(requestConfig);
        RecordingController.getInstance().setListener(operationCode69, responseListener);
        RecordingController.getInstance().setTimeout(timeoutSeconds);
        return RecordingController.getInstance().sendCommandSimple(commandName);
    }

    /**
     * Shares id 69 with sendCommandSimple, so their results share one cache entry.
     */
    public final String sendCommand(String commandName, String commandParams) {
        RecordingController.getInstance().setConnectionConfig(requestConfig);
        RecordingController.getInstance().setListener(operationCode69, responseListener);
        RecordingController.getInstance().setTimeout(timeoutSeconds);
        return RecordingController.getInstance().sendCommand(commandName, commandParams);
    }

    public final void getRecordStatus(Map<String, Object> params, ResultListener listener) {
        RecordingController.getInstance().setConnectionConfig(requestConfig);
        RecordingController.getInstance().setListener(operationCode70, responseListener);
        RecordingController controller = RecordingController.getInstance();
        new RecordingController$12(controller, params, listener).start();
    }

    public final void getBitmap(BitmapController.BitmapCallback callback) {
        BitmapController.getInstance().setConnectionConfig(requestConfig);
        BitmapController.getInstance().setListener(operationCode84, responseListener);
        BitmapController.getInstance().fetchBitmap(false, callback);
    }

    public final void controlPtz(ConnectionManager.PtzCallback callback) {
        ConnectionManager.getInstance().setConnectionConfig(requestConfig);
        ConnectionManager.getInstance().setListener(operationCode90, responseListener);
        ConnectionManager.getInstance().model = deviceModel;
        ConnectionManager.getInstance().requestPtz(callback);
    }

    /**
     * Returns the latest result cached for id i. Returns null when nothing is cached or the entry
     * is not an HttpResult.
     */
    public final HttpResult getCachedResponse(int i) {
        if (responseCache != null) {
            Object o = responseCache.get(String.valueOf(i));
            if (o != null)
                if (HttpResult.class.isInstance(o))
                    return (HttpResult) o;
                else return null;
            else
                return null;
        } else
            return null;
    }

}
