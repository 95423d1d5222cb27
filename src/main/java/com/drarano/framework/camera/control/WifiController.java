package com.drarano.framework.camera.control;

import com.drarano.framework.profile.CameraType;

import java.util.List;
import java.util.Map;

/**
 * Singleton controller for the motion detection CGI. Each request runs on a new thread and reports
 * through a callback on that thread.
 */
public final class WifiController extends CameraController {

    /**
     * Key names for non-ALPHA cameras. ALPHA cameras use the Motion* keys declared below instead.
     */
    public static String enableKey = "enable";
    public static String maskKey = "mbmask";
    public static String sensitivityKey = "sensitivity";
    public static String pirKey = "pir";
    public static String pirSensitivityKey = "pir_sensitivity";
    /**
     * Enable flags are accepted in either form, "yes"/"no" or "1"/"0".
     */
    public static String yesValue = "yes";
    public static String noValue = "no";
    public static String oneValue = "1";
    public static String zeroValue = "0";

    public static String motionEnableKey = "MotionDetectionEnable";
    public static String motionBlockSetKey = "MotionDetectionBlockSet";
    public static String motionSensitivityKey = "MotionDetectionSensitivity";
    public static String motionTimeoutKey = "MotionTimeout";

    private static WifiController instance;

    private WifiController() {

        tag = "MotionDetectionController";
    }

    /**
     * Creates the shared instance lazily on the first call.
     */
    public static WifiController getInstance() {

        if (instance == null) {
            instance = new WifiController();
        }
        return instance;
    }

    /**
     * Writes params through setMotionDetection and reduces the reply to a flag. The flag is 1 when
     * enabled and 0 when disabled. It is -1 for a failed request or a missing or unrecognised
     * value.
     */
    final void getSensitivity(Map<String, Object> params, final WifiStatusCallback callback) {

        setMotionDetection(params, new WifiSettingsCallback() {

            @Override
            public final void onResult(Map<String, String> settings) {

                if (callback != null) {

                    int sensitivity = -1;

                    if (settings != null) {

                        // ALPHA cameras report the flag under MotionDetectionEnable; other models
                        // use "enable".
                        if (model == CameraType.ALPHA) {

                            if (oneValue.equals(settings.get(motionEnableKey)) || yesValue.equals(settings.get(motionEnableKey))) {
                                sensitivity = 1;
                            } else if (zeroValue.equals(settings.get(motionEnableKey)) || noValue.equals(settings.get(motionEnableKey))) {
                                sensitivity = 0;
                            }
                        } else {
                            if (oneValue.equals(settings.get(enableKey)) || yesValue.equals(settings.get(enableKey))) {
                                sensitivity = 1;
                            } else if (zeroValue.equals(settings.get(enableKey)) || noValue.equals(settings.get(enableKey))) {
                                sensitivity = 0;
                            }
                        }
                    }
                    callback.onSensitivity(sensitivity);
                }
            }
        });
    }

    /**
     * Reads motion settings on a new thread. The callback gets the parsed map, or null if any step
     * throws.
     */
    public final void getMotionDetection(final WifiListCallback callback) {

        new Thread() {

            @Override
            public final void run() {

                try {
                    String path = "/config/motion.cgi";

                    // ALPHA cameras serve this CGI at the root rather than under /config.
                    if (model == CameraType.ALPHA) {
                        path = "/motion.cgi";
                    }
                    List<String> items = stripQuery(path);

                    Map<String, String> settings = toMap(items);

                    if (callback != null) {
                        callback.onMotionInfo(settings);
                    }
                } catch (Exception ex) {

                    if (callback != null) {
                        callback.onMotionInfo(null);
                    }
                    ex.printStackTrace();
                    logError("getMotionDetection", ex);
                }
            }
        }.start();
    }

    /**
     * Writes settings by encoding them into the CGI path, then parses the reply. The callback gets
     * null on any exception.
     */
    public final void setMotionDetection(final Map<String, Object> settings, final WifiSettingsCallback callback) {

        new Thread() {

            @Override
            public final void run() {

                try {
                    String path = "/config/motion.cgi";

                    if (model == CameraType.ALPHA) {
                        path = "/motion.cgi";
                    }
                    // The settings query goes on first, and the reboot query is appended after it
                    // to the same path.
                    path = buildUrl(path, settings);
                    path += buildRebootQuery(settings);
                    List<String> items = stripQuery(path);

                    Map<String, String> map = toMap(items);
                    cacheResponse(path, items);

                    if (callback != null) {
                        callback.onResult(map);
                    }
                } catch (Exception ex) {

                    if (callback != null) {
                        callback.onResult(null);
                    }
                    logError("setMotionDetection", ex);
                }
            }
        }.start();
    }

    public static interface WifiStatusCallback {

        public void onSensitivity(int sensitivity);
    }

    public static interface WifiListCallback {

        public void onMotionInfo(Map<String, String> info);
    }

    public static interface WifiSettingsCallback {

        public void onResult(Map<String, String> params);
    }
}
