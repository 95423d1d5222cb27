/*
 * Reads and writes the camera's motion detection settings over HTTP and reduces replies to a
 * status of 1, 0 or -1. getMotionDetection and setMotionDetection each run one request on a new
 * background thread. Each passes the parsed key/value map, or null on failure, to its callback on
 * that worker thread. enableState and widenMask build WifiListCallback adapters for a
 * getMotionDetection reply: enableState maps the enable flag to a status. widenMask may fill an
 * all-zero mask into params, then saves params through getSensitivity, which calls
 * setMotionDetection and maps the saved reply the same way. Both the path and the key names switch
 * on whether model is CameraType.ALPHA.
 */
package com.drarano.framework.camera.control;

import com.drarano.framework.profile.CameraType;

import java.util.List;
import java.util.Map;

public final class WifiController extends CameraController {

    /**
     * Key and value names used for non-ALPHA replies. The values 1 and yes both count as enabled,
     * and 0 and no both count as disabled.
     */
    public static String enableKey = "enable";
    public static String maskKey = "mbmask";
    public static String sensitivityKey = "sensitivity";
    public static String pirKey = "pir";
    public static String pirSensitivityKey = "pir_sensitivity";
    public static String yesValue = "yes";
    public static String noValue = "no";
    public static String oneValue = "1";
    public static String zeroValue = "0";

    /**
     * ALPHA counterparts of the keys above, used in place of enableKey and maskKey when model is
     * CameraType.ALPHA.
     */
    public static String motionEnableKey = "MotionDetectionEnable";
    public static String motionBlockSetKey = "MotionDetectionBlockSet";
    public static String motionSensitivityKey = "MotionDetectionSensitivity";
    public static String motionTimeoutKey = "MotionTimeout";

    private static WifiController instance;

    private WifiController() {

        logTag = "MotionDetectionController";
    }

    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static WifiController getInstance() {

        if (instance == null) {
            instance = new WifiController();
        }
        return instance;
    }

    /**
     * Saves params through setMotionDetection and reports the enable flag from the saved reply. It
     * reports 1 for 1 or yes, 0 for 0 or no, and -1 for any other value, a missing key or a null
     * reply. The callback runs on setMotionDetection's worker thread; when callback is null
     * nothing is reported, though the save still happens.
     */
    final void getSensitivity(Map<String, Object> params, final WifiStatusCallback callback) {

        setMotionDetection(params, new WifiSettingsCallback() {

            @Override
            public final void onSaveResult(Map<String, String> settings) {

                if (callback != null) {

                    int sensitivity = -1;

                    if (settings != null) {

                        // ALPHA replies carry the flag under MotionDetectionEnable, and the other
                        // models carry it under enable.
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
                    callback.onStatusChanged(sensitivity);
                }
            }
        });
    }

    public final void getMotionDetection(final WifiListCallback callback) {

        new Thread() {

            @Override
            public final void run() {

                try {
                    // The path is /motion.cgi for ALPHA and /config/motion.cgi otherwise. No query
                    // is added, so this only reads the current settings.
                    String path = "/config/motion.cgi";

                    if (model == CameraType.ALPHA) {
                        path = "/motion.cgi";
                    }
                    List<String> items = stripQuery(path);

                    Map<String, String> settings = parseParams(items);

                    if (callback != null) {
                        callback.onMotionInfo(settings);
                    }
                } catch (Exception ex) {

                    // On failure the callback receives null, which enableState and widenMask turn
                    // into -1.
                    if (callback != null) {
                        callback.onMotionInfo(null);
                    }
                    ex.printStackTrace();
                    logError("getMotionDetection", ex);
                }
            }
        }.start();
    }

    public final void setMotionDetection(final Map<String, Object> settings, final WifiSettingsCallback callback) {

        new Thread() {

            @Override
            public final void run() {

                try {
                    String path = "/config/motion.cgi";

                    if (model == CameraType.ALPHA) {
                        path = "/motion.cgi";
                    }
                    // The settings become the query, then buildRebootQuery adds its own part,
                    // before the request is sent.
                    path = appendParams(path, settings);
                    path += buildRebootQuery(settings);
                    List<String> items = stripQuery(path);

                    Map<String, String> map = parseParams(items);
                    paramsMatch(path, items);

                    if (callback != null) {
                        callback.onSaveResult(map);
                    }
                } catch (Exception ex) {

                    // On failure the callback receives null, which getSensitivity turns into -1.
                    // Here the exception is only recorded through logError.
                    if (callback != null) {
                        callback.onSaveResult(null);
                    }
                    logError("setMotionDetection", ex);
                }
            }
        }.start();
    }

    public static interface WifiStatusCallback {

        public void onStatusChanged(int sensitivity);
    }

    public static interface WifiListCallback {

        public void onMotionInfo(Map<String, String> info);
    }

    public static interface WifiSettingsCallback {

        public void onSaveResult(Map<String, String> params);
    }

    /**
     * Returns an adapter for getMotionDetection that maps the reply's enable flag to 1, 0 or -1 by
     * the same rules as getSensitivity. It only reads the reply and sends no request of its own.
     */
    public final WifiListCallback enableState(final WifiController.WifiStatusCallback callback) {
        return new WifiListCallback() {
            @Override
            public final void onMotionInfo(Map<String, String> info) {

                if (callback != null) {

                    int status = -1;

                    if (info != null) {

                        if (model == CameraType.ALPHA) {

                            if (WifiController.oneValue.equals(info.get(WifiController.motionEnableKey)) || WifiController.yesValue.equals(info.get(WifiController.motionEnableKey))) {
                                status = 1;
                            } else
                                if (WifiController.zeroValue.equals(info.get(WifiController.motionEnableKey)) || WifiController.noValue.equals(info.get(WifiController.motionEnableKey))) {
                                status = 0;
                            }
                        } else {
                            if (WifiController.oneValue.equals(info.get(WifiController.enableKey)) || WifiController.yesValue.equals(info.get(WifiController.enableKey))) {
                                status = 1;
                            } else
                                if (WifiController.zeroValue.equals(info.get(WifiController.enableKey)) || WifiController.noValue.equals(info.get(WifiController.enableKey))) {
                                status = 0;
                            }
                        }
                    }
                    callback.onStatusChanged(status);
                }
            }
        };
    }

    /**
     * Returns an adapter for getMotionDetection that saves params through getSensitivity. When the
     * current mask in info is made only of '0' characters, a full mask of the same length is first
     * written into params. For any other non-null info, params are saved unchanged, and a null
     * info reports -1 without saving. params must accept put, since the full mask is stored in it.
     */
    public final WifiListCallback widenMask(final WifiController.WifiStatusCallback callback, final Map params) {
        return new WifiListCallback() {
            @Override
            public final void onMotionInfo(Map<String, String> info) {

                try {
                    if (info == null) {
                        if (callback != null) {
                            callback.onStatusChanged(-1);
                        }
                        return;
                    }
                    int length = 0;

                    // ALPHA reads the mask from MotionDetectionBlockSet, and the other models read
                    // it from mbmask.
                    String mask = info.get(model == CameraType.ALPHA ? WifiController.motionBlockSetKey : WifiController.maskKey);

                    // a mask made only of '0' is replaced by a full mask of the same length
                    if (mask != null) {

                        boolean hasVal = false;

                        for (int i = 0; i < mask.length(); i++) {

                            if (mask.charAt(i) != '0') {
                                hasVal = true;

                                break;
                            }
                        }

                        // length stays 0 when mask is null or empty, or has any character other
                        // than '0'. Only a non-empty mask of all zeros gives a positive length.
                        if (!hasVal) {
                            length = mask.length();
                        }
                    }

                    if (length > 0) {

                        StringBuilder maskBuilder = new StringBuilder();

                        // For example, mask 000000 on a non-ALPHA camera becomes FFFFFF, and on
                        // ALPHA the mask 0000 becomes 1111.
                        for (int i = length; i != 0; i--) {

                            if (model == CameraType.ALPHA) {
                                maskBuilder.append("1");
                            } else {
                                maskBuilder.append("F");
                            }
                        }

                        if (model == CameraType.ALPHA) {
                            params.put(WifiController.motionBlockSetKey, maskBuilder.toString());
                        } else {
                            params.put(WifiController.maskKey, maskBuilder.toString());
                        }

                        getSensitivity(params, callback);
                    } else if (length == 0) {

                        getSensitivity(params, callback);
                    } else if ((length < 0) && (callback != null)) {
                        callback.onStatusChanged(-1);
                    }
                } catch (Exception e) {
                    // Exceptions thrown while building the mask report -1 here. The save itself
                    // runs on its own thread and reports through getSensitivity.
                    e.printStackTrace();

                    if (callback != null) {
                        callback.onStatusChanged(-1);
                    }

                    logError("getMotionDetectionMask", e);
                }
            }
        };
    }
}
