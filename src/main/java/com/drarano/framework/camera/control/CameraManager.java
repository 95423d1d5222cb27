/*
 * Gives callers one object that holds the connection settings and camera model and passes them to
 * the camera controllers. Most wrapper methods follow the same order: hand requestConfig to a
 * controller, register an operation id with responseListener through initResult, copy deviceModel
 * or cameraInfo onto it where the request depends on them, then start the request with the
 * caller's callback. Parameters that differ between ALPHA and other camera types are built here
 * before the call. responseListener stores each result whose mode is positive in responseCache,
 * and getCachedResponse reads it back by the same id.
 */
package com.drarano.framework.camera.control;

import com.drarano.framework.http.ConnectionConfig;
import com.drarano.framework.http.HttpResult;
import com.drarano.framework.http.ResultListener;
import com.drarano.framework.profile.DeviceInfo;
import com.drarano.framework.profile.CameraType;
import com.drarano.framework.profile.DeviceSpec;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CameraManager {
	/**
	 * Copied onto a controller's model field by the wrappers whose requests differ by camera type.
	 * The ALPHA-or-not branches in changeNightMode, setLedState and setWifiConnection read that
	 * copy, not this field.
	 */
	public CameraType deviceModel;
	public int timeoutSeconds;
	/**
	 * Keys are the decimal strings of result ids, for example "29"; values are the HttpResult
	 * objects the listener stored.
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
     * Created once by setConnectionConfig and refilled by copyFrom on later calls, so the same
     * object stays in this field; the wrappers hand it to their controller's setConfig before each
     * request.
     */
    public ConnectionConfig requestConfig;
    public DeviceSpec.CameraSettings cgiSettings;

    // caches every result that carries a request id
    public ResultListener responseListener = new ResultListener() {
        @Override
        public final void onResult(HttpResult result) {
            // Results with mode 0 or below are not stored. A later result with the same mode
            // replaces the earlier entry, so the cache holds only the newest result per id.
            if (result.mode > 0)
                responseCache.put("" + result.mode, result);
        }
    };

    /**
     * setWirelessChannel and applyWirelessConfig hand this to WirelessController.ptzState.
     * setWirelessChannel reads its pan and tilt fields at once, so it must be set before that
     * call.
     */
    public DeviceInfo cameraInfo;

    public CameraManager(ConnectionConfig connectionConfig, CameraType cameraType) {
        // Runs first so that requestConfig exists before any wrapper can pass it on.
        setConnectionConfig(connectionConfig);
        deviceModel = cameraType;
        // The two sendCommand methods pass this value to RecordingController.setResultCode; 80 is
        // only the starting value.
        timeoutSeconds = 80;
        // Each put from the listener and each get in getCachedResponse is synchronized on this
        // map. responseListener is built before this line runs, but it reads responseCache only
        // when onResult is called.
        responseCache = Collections.synchronizedMap(new HashMap<String, Object>());
    }

    public final void setConnectionConfig(ConnectionConfig connectionConfig) {
        // True only on the first call, from the constructor; later calls keep the existing object.
        if (requestConfig == null)
            requestConfig = new ConnectionConfig();
        // requestConfig is passed first and the caller's settings second, so the stored object
        // takes the new values instead of being replaced.
        ConnectionConfig.copyFrom(requestConfig, connectionConfig);
    }

    public final void setRetryCount(int mode) {
        // Changes mode on requestConfig directly; later wrappers pass requestConfig to their
        // controllers.
        if (requestConfig != null)
            requestConfig.mode = mode;
    }

    /**
     * Points AudioController at this camera under id 12 and starts stopMusic. Returns at
     * once, since the work runs on that thread.
     */
    public final void refresh() {
        AudioController.getInstance().setConfig(requestConfig);
        AudioController.getInstance().initResult(operationCode12, responseListener);
        AudioController controller = AudioController.getInstance();
        controller.stopMusic();
    }

    public final void fetchDeviceList(DeviceListController.DeviceListCallback callback) {
        DeviceListController.getInstance().setConfig(requestConfig);
        // Reading uses id 22 and fetchDeviceListWithParams uses 23, so their results land in
        // separate cache entries.
        DeviceListController.getInstance().initResult(operationCode22, responseListener);
        DeviceListController controller = DeviceListController.getInstance();
        controller.getLED(callback);
    }

    public final void fetchDeviceListWithParams(Map<String, Object> params, DeviceListController.DeviceListCallback callback) {
        DeviceListController.getInstance().setConfig(requestConfig);
        // The caller's params map goes to setLED unchanged.
        DeviceListController.getInstance().initResult(operationCode23, responseListener);
        DeviceListController controller = DeviceListController.getInstance();
        controller.setLED(params, callback);
    }

    public final void setWirelessChannel(int channel, int bandwidth, WirelessController.WirelessCallback callback) {
        WirelessController.getInstance().setConfig(requestConfig);
        WirelessController.getInstance().initResult(operationCode24, responseListener);
        // ptzState is reset to cameraInfo on every call, so the comparison below uses this
        // manager's camera state.
        WirelessController.getInstance().ptzState = cameraInfo;
        WirelessController controller = WirelessController.getInstance();
        // nothing to send when the camera already uses these values
        if (controller.ptzState.panPosition == channel && controller.ptzState.tiltPosition == bandwidth) {
            callback.onAction(true);
        } else {
            controller.changePtzPosition(channel, bandwidth, callback);
        }
    }

    public final void setWirelessMode(int mode, WirelessController.WirelessCallback callback) {
        WirelessController.getInstance().setConfig(requestConfig);
        WirelessController.getInstance().initResult(operationCode28, responseListener);
        WirelessController controller = WirelessController.getInstance();
        // mode goes to performCameraPTZAction unchanged.
        controller.performCameraPTZAction(mode, callback);
    }

    public final void applyWirelessConfig(WirelessController.WirelessConfigCallback callback) {
        WirelessController.getInstance().setConfig(requestConfig);
        WirelessController.getInstance().initResult(operationCode29, responseListener);
        // Same as in setWirelessChannel: cameraInfo must be set before initPTZPresetList runs with
        // it.
        WirelessController.getInstance().ptzState = cameraInfo;
        WirelessController controller = WirelessController.getInstance();
        controller.initPTZPresetList(callback);
    }

    public final void changeNightMode(int nightMode, NightModeController.NightModeCallback callback) {
        NightModeController.getInstance().setConfig(requestConfig);
        NightModeController.getInstance().initResult(operationCode30, responseListener);
        // Set before the params are built, because the switch below branches on controller.model.
        NightModeController.getInstance().model = deviceModel;
        NightModeController controller = NightModeController.getInstance();
        try {
            Map<String, Object> params = new HashMap<>();
            // Example: nightMode 2 gives DayNightMode=2 on ALPHA and mode=day on other types;
            // nightMode 1 gives DayNightMode=3 or mode=night.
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
                    // Values other than 1, 2 and 3 leave params empty, and the empty map is still
                    // sent below.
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
            // The caller's callback is wrapped, and the wrapper receives the controller's result.
            NightModeController.ModeInfoCallback resultHandler = controller.modeInfoCallback(callback);
            controller.setInfraredCutFilterRemoval(params, resultHandler);
        } catch (Exception e) {
            // Only exceptions thrown while this method runs are caught here; they are reported as
            // -1, and callback must be non-null for that.
            callback.onNightModeChanged(-1);
            e.printStackTrace();
            controller.logError("changeNightMode", e);
        }
    }

    public final void getNightMode(NightModeController.NightModeCallback callback) {
        NightModeController.getInstance().setConfig(requestConfig);
        NightModeController.getInstance().initResult(operationCode31, responseListener);
        // getNightMode sends no params, so the model copy only matters to the controller's own
        // handling.
        NightModeController.getInstance().model = deviceModel;
        NightModeController controller = NightModeController.getInstance();
        try {
            NightModeController.ModeInfoCallback resultHandler = controller.modeInfoCallback(callback);
            controller.getInfraredCutFilterRemoval(resultHandler);
        } catch (Exception e) {
            // callback may be null here; the error is then only logged.
            if (callback != null) {
                callback.onNightModeChanged(-1);
            }
            e.printStackTrace();
            controller.logError("getNightMode", e);
        }
    }

    public final void setDisplayMode(int displayMode, DisplayModeController.DisplayModeCallback callback) {
        DisplayModeController.getInstance().setConfig(requestConfig);
        DisplayModeController.getInstance().initResult(operationCode34, responseListener);
        DisplayModeController controller = DisplayModeController.getInstance();
        String path = null;
        // Example: displayMode 4 selects the path with mode=1O3R, and 6 the path with mode=1P2R.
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
            // Any other value leaves path null, and null is passed on to performViewModeAction.
            default:
                break;
        }
        controller.performViewModeAction(path, callback);
    }

    public final void getDisplayMode(DisplayModeController.DisplayModeCallback callback) {
        DisplayModeController.getInstance().setConfig(requestConfig);
        DisplayModeController.getInstance().initResult(operationCode35, responseListener);
        // The same CGI without a query reads the current mode; id 35 keeps this read apart from
        // setDisplayMode's 34 in the cache.
        DisplayModeController.getInstance().performViewModeAction("/config/displaymode.cgi", callback);
    }

    public final void getDisplayStatus(DisplayModeController.DisplayStatusCallback callback) {
        DisplayModeController.getInstance().setConfig(requestConfig);
        DisplayModeController.getInstance().initResult(operationCode36, responseListener);
        DisplayModeController controller = DisplayModeController.getInstance();
        // Uses its own id, 36, and a different callback type from the two display-mode methods.
        controller.getCurrentMountType(callback);
    }

    public final void getCameraDatetime(DateTimeController.DateTimeMapCallback callback) {
        DateTimeController.getInstance().setConfig(requestConfig);
        DateTimeController.getInstance().initResult(operationCode39, responseListener);
        // Sets model before getCameraDatetime, which picks its CGI path from model when its thread
        // runs.
        DateTimeController.getInstance().model = deviceModel;
        DateTimeController controller = DateTimeController.getInstance();
        controller.getCameraDatetime(callback);
    }

    public final void getLedState(LedController.LedCallback callback) {
        LedController.getInstance().setConfig(requestConfig);
        LedController.getInstance().initResult(operationCode42, responseListener);
        LedController.getInstance().model = deviceModel;
        LedController controller = LedController.getInstance();
        // The callback is wrapped by dataListener before getSoundDetection, so the caller receives
        // the controller's converted result.
        controller.getSoundDetection(controller.dataListener(callback));
    }

    public final void setLedState(boolean ledEnabled, int brightnessMode, LedController.LedCallback callback) {
        LedController.getInstance().setConfig(requestConfig);
        LedController.getInstance().initResult(operationCode43, responseListener);
        LedController.getInstance().model = deviceModel;
        LedController controller = LedController.getInstance();
        Map<String, Object> params = new HashMap<>();
        // Example: ledEnabled true with brightnessMode 3 gives soundEnableKey=1 and soundDbKey=3
        // on ALPHA, and enableKey=yes and sensitivityKey=3 on other types.
        if (controller.model == CameraType.ALPHA) {
            String ledValue = ledEnabled ? "1" : "0";
            params.put(LedController.soundEnableKey, ledValue);
            params.put(LedController.soundDbKey, String.valueOf(brightnessMode));
        } else {
            String ledValue = ledEnabled ? "yes" : "no";
            params.put(LedController.enableKey, ledValue);
            params.put(LedController.sensitivityKey, String.valueOf(brightnessMode));
        }
        // mapListener wraps the callback for setSoundDetection, while getLedState uses
        // dataListener.
        LedController.SoundDetectionMapListener resultHandler = controller.mapListener(callback);
        controller.setSoundDetection(params, resultHandler);
    }

    public final void getFirmwareInfo(FirmwareController.FirmwareCallback callback) {
        FirmwareController.getInstance().setConfig(requestConfig);
        FirmwareController.getInstance().initResult(operationCode45, responseListener);
        FirmwareController.getInstance().model = deviceModel;
        // Id 45; model is copied first like the other type-dependent wrappers.
        FirmwareController.getInstance().getThermalDetection(callback);
    }

    /**
     * Static: it uses no requestConfig or id, and only clears the running flag on
     * BabyCamStatusController's instance.
     */
    public static void disableSessionCheck() {
        BabyCamStatusController.getInstance().running = false;
    }

    public final void setWifiConnection(boolean enable, int securityMode, String securityPassword,
                                        int securityKeyIndex, boolean promptInput,
                                        WifiController.WifiStatusCallback callback) {
        WifiController.getInstance().setConfig(requestConfig);
        // setWifiSettings registers the same id 51, so both write to one cache entry.
        WifiController.getInstance().initResult(operationCode51, responseListener);
        WifiController.getInstance().model = deviceModel;
        WifiController controller = WifiController.getInstance();
        Map<String, Object> params = new HashMap<>();
        // With enable true, securityPassword must be non-null, since isEmpty is called on it
        // below.
        if (enable) {
            if (controller.model == CameraType.ALPHA) {
                params.put(WifiController.motionEnableKey, WifiController.oneValue);
                params.put(WifiController.motionSensitivityKey, String.valueOf(securityMode));
                // securityKeyIndex is used only on ALPHA and only when positive; 0 or below leaves
                // the timeout key out.
                if (securityKeyIndex > 0) {
                    params.put(WifiController.motionTimeoutKey, String.valueOf(securityKeyIndex));
                }
            } else {
                params.put(WifiController.enableKey, WifiController.yesValue);
                params.put(WifiController.sensitivityKey, String.valueOf(securityMode));
            }
            // without a password the wifi list is fetched first
            if (securityPassword.isEmpty()) {
                // The params built above go along to widenMask with the list request. The
                // return skips the direct connect below.
                controller.getMotionDetection(controller.widenMask(callback, params));
                // Example: enable true, ALPHA, securityMode 2, empty password: params hold
                // motionEnableKey=oneValue and motionSensitivityKey=2, and the list request goes
                // out instead of getSensitivity.
                return;
            }
            // Reached only with a non-empty password, which goes under motionBlockSetKey on ALPHA
            // and maskKey otherwise.
            if (controller.model == CameraType.ALPHA) {
                params.put(WifiController.motionBlockSetKey, securityPassword);
            } else {
                params.put(WifiController.maskKey, securityPassword);
            }
        } else {
            // Turning off sends only the off value unless promptInput adds password and mode
            // below; securityKeyIndex is ignored here.
            if (controller.model == CameraType.ALPHA) {
                params.put(WifiController.motionEnableKey, WifiController.zeroValue);
            } else {
                params.put(WifiController.enableKey, WifiController.noValue);
            }
            // A null password is stored as a null map value here; HashMap accepts it.
            if (promptInput) {
                if (controller.model == CameraType.ALPHA) {
                    params.put(WifiController.motionBlockSetKey, securityPassword);
                    params.put(WifiController.motionSensitivityKey, String.valueOf(securityMode));
                } else {
                    params.put(WifiController.maskKey, securityPassword);
                    params.put(WifiController.sensitivityKey, String.valueOf(securityMode));
                }
            }
        }
        // Every path except the empty-password one ends here with the built params.
        controller.getSensitivity(params, callback);
    }

    public final void getWifiList(WifiController.WifiListCallback callback) {
        WifiController.getInstance().setConfig(requestConfig);
        WifiController.getInstance().initResult(operationCode52, responseListener);
        WifiController.getInstance().model = deviceModel;
        // Id 52 passes the caller's callback straight to getMotionDetection; getWifiStatus uses
        // the same request with id 53 and wraps its callback with enableState.
        WifiController.getInstance().getMotionDetection(callback);
    }

    public final void getWifiStatus(WifiController.WifiStatusCallback callback) {
        WifiController.getInstance().setConfig(requestConfig);
        WifiController.getInstance().initResult(operationCode53, responseListener);
        WifiController.getInstance().model = deviceModel;
        WifiController controller = WifiController.getInstance();
        controller.getMotionDetection(controller.enableState(callback));
    }

    public final void setWifiSettings(Map<String, Object> settings, WifiController.WifiSettingsCallback callback) {
        WifiController.getInstance().setConfig(requestConfig);
        WifiController.getInstance().initResult(operationCode51, responseListener);
        WifiController.getInstance().model = deviceModel;
        // The caller's settings map is sent as it is; no model-specific keys are added here.
        WifiController.getInstance().setMotionDetection(settings, callback);
    }

    public final void getNetworkInfo(NetworkController.NetworkCallback callback) {
        NetworkController.getInstance().setConfig(requestConfig);
        // Id 55 reads, and getNetworkInfoFor uses 56 with the protocol string passed on unchanged.
        NetworkController.getInstance().initResult(operationCode55, responseListener);
        NetworkController controller = NetworkController.getInstance();
        controller.getSDcardRecordInfo(callback);
    }

    public final void getNetworkInfoFor(String protocol, NetworkController.NetworkCallback callback) {
        NetworkController.getInstance().setConfig(requestConfig);
        NetworkController.getInstance().initResult(operationCode56, responseListener);
        NetworkController controller = NetworkController.getInstance();
        controller.setSDcardRecordInfo(protocol, callback);
    }

    public final void startPlayback() {
        RecordingController.getInstance().setConfig(requestConfig);
        RecordingController.getInstance().initResult(operationCode60, responseListener);
    }

    public final void getRecordings(ResultListener listener) {
        RecordingController.getInstance().setConfig(requestConfig);
        // Each RecordingController wrapper has its own id (61, 63, 99, 64, 65, 70, 103) except the
        // two sendCommand methods, which share 69.
        RecordingController.getInstance().initResult(operationCode61, responseListener);
        RecordingController controller = RecordingController.getInstance();
        controller.getSDCardStatus(listener);
    }

    public final void getRecordingsFrom(String startTime, ResultListener listener) {
        RecordingController.getInstance().setConfig(requestConfig);
        RecordingController.getInstance().initResult(operationCode63, responseListener);
        RecordingController controller = RecordingController.getInstance();
        controller.setSDFullAction(startTime, listener);
    }

    public final void getEvents(ResultListener listener) {
        RecordingController.getInstance().setConfig(requestConfig);
        RecordingController.getInstance().initResult(operationCode99, responseListener);
        RecordingController controller = RecordingController.getInstance();
        controller.getSDCardRecording(listener);
    }

    /**
     * getEventsByDate and getEventsInRange both use id 101 and share one cache entry. Each summary
     * request gets its own controller: screens send it beside a list request or another summary,
     * and the shared controller's one result would hand either reply to both listeners.
     */
    public final void getEventsByDate(String date, ResultListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("date", date);
        RecordingController controller = new RecordingController();
        controller.setConfig(requestConfig);
        controller.initResult(operationCode101, responseListener);
        controller.getSummary(params, listener);
    }

    public final void getEventsInRange(int startIndex, int endIndex, ResultListener listener) {
        Map<String, Object> params = new HashMap<>();
        // start and end go into the map as boxed Integers, while getEventsByDate puts a String.
        params.put("start", startIndex);
        params.put("end", endIndex);
        RecordingController controller = new RecordingController();
        controller.setConfig(requestConfig);
        controller.initResult(operationCode101, responseListener);
        controller.getSummary(params, listener);
    }

    public final void getEventsForDates(List<String> dateList, ResultListener listener) {
        // Joins the entries with "|": ["a","b","c"] gives "a|b|c", one entry gives itself, and an
        // empty list gives "". dateList must be non-null.
        String dateString = "";
        for (int i = 0; i < dateList.size(); i++) {
            if (i == 0) {
                dateString = dateList.get(i);
            } else {
                dateString += ("|" + dateList.get(i));
            }
        }
        Map<String, Object> params = new HashMap<>();
        params.put("date", dateString);
        RecordingController.getInstance().setConfig(requestConfig);
        // Unlike the summary reads, this uses the controller from getInstance under id 103 and
        // calls deleteSummary.
        RecordingController.getInstance().initResult(operationCode103, responseListener);
        RecordingController controller = RecordingController.getInstance();
        controller.deleteSummary(params, listener);
    }

    public final void getThumbnails(ResultListener listener) {
        RecordingController.getInstance().setConfig(requestConfig);
        RecordingController.getInstance().initResult(operationCode64, responseListener);
        RecordingController controller = RecordingController.getInstance();
        controller.setSDFormat(listener);
    }

    public final void getMotionData(Map<String, Object> motionDataParams, ResultListener listener) {
        RecordingController.getInstance().setConfig(requestConfig);
        RecordingController.getInstance().initResult(operationCode65, responseListener);
        RecordingController controller = RecordingController.getInstance();
        controller.getSDCardList(motionDataParams, listener);
    }

    public final String sendCommandSimple(String commandName) {
        RecordingController.getInstance().setConfig(requestConfig);
        RecordingController.getInstance().initResult(operationCode69, responseListener);
        // The current timeoutSeconds is applied before each command, so a change to the field
        // affects the next command.
        RecordingController.getInstance().setResultCode(timeoutSeconds);
        // Returns the controller's String result directly to the caller instead of through a
        // listener.
        return RecordingController.getInstance().requestText(commandName);
    }

    public final String sendCommand(String commandName, String commandParams) {
        RecordingController.getInstance().setConfig(requestConfig);
        RecordingController.getInstance().initResult(operationCode69, responseListener);
        RecordingController.getInstance().setResultCode(timeoutSeconds);
        // Same id and timeout as sendCommandSimple; commandParams is passed as a second argument
        // to playVideo.
        return RecordingController.getInstance().playVideo(commandName, commandParams);
    }

    public final void getRecordStatus(Map<String, Object> params, ResultListener listener) {
        RecordingController.getInstance().setConfig(requestConfig);
        RecordingController.getInstance().initResult(operationCode70, responseListener);
        RecordingController controller = RecordingController.getInstance();
        controller.deleteFiles(params, listener);
    }

    public final void getBitmap(BitmapController.BitmapCallback callback) {
        BitmapController.getInstance().setConfig(requestConfig);
        BitmapController.getInstance().initResult(operationCode84, responseListener);
        // loadBitmap is always called with false from here.
        BitmapController.getInstance().loadBitmap(false, callback);
    }

    public final void controlPtz(ConnectionManager.PtzCallback callback) {
        ConnectionManager.getInstance().setConfig(requestConfig);
        ConnectionManager.getInstance().initResult(operationCode90, responseListener);
        // model is copied onto ConnectionManager before getWireless, as with the other
        // type-dependent controllers.
        ConnectionManager.getInstance().model = deviceModel;
        ConnectionManager.getInstance().getWireless(callback);
    }

    public final HttpResult getCachedResponse(int i) {
        // A missing cache, a missing key or a value that is not an HttpResult all give null.
        if (responseCache != null) {
            // i is looked up as its decimal string, the same form the listener uses for
            // result.mode: 29 is read from key "29".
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
