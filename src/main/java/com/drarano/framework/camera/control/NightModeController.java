/*
 * Reads and writes the camera's day/night setting over HTTP and turns the reply into a numeric
 * mode. getInfraredCutFilterRemoval and setInfraredCutFilterRemoval each run one request on a new
 * background thread. Each hands the parsed key/value reply, or null on failure, to a
 * ModeInfoCallback. The adapter built by modeInfoCallback can serve as that callback, turning the
 * reply into 3, 2, 1 or -1 for a NightModeCallback. Both the request path and the reply key switch
 * on whether the inherited model is CameraType.ALPHA, and every callback runs on the worker
 * thread, not the main thread.
 */
package com.drarano.framework.camera.control;

import com.drarano.framework.profile.CameraType;
import java.util.List;

import java.util.Map;

public final class NightModeController extends CameraController {

    private static NightModeController instance;

    private NightModeController() {
        this.logTag = "NightModeController";
    }

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static NightModeController getInstance() {

        if (instance == null) {
            instance = new NightModeController();
        }

        return instance;
    }

    public interface NightModeCallback {

        public void onNightModeChanged(int mode);
    }

    public interface ModeInfoCallback {

        public void onModeInfo(Map<String, String> info);
    }

    public final ModeInfoCallback modeInfoCallback(final NightModeController.NightModeCallback callback) {
        return new ModeInfoCallback() {
            @Override
            public final void onModeInfo(Map<String, String> info) {

                // -1 is passed on when info is null, when the key is missing or blank, or when the
                // value matches none of the forms below.
                int mode = -1;

                if (info != null) {

                    String key = "mode";

                    // ALPHA cameras report the setting under DayNightMode; all other models report
                    // it under mode.
                    if (model == CameraType.ALPHA) {
                        key = "DayNightMode";
                    }
                    String infoMode = info.get(key);

                    if ((infoMode != null) && (!infoMode.trim().equals(""))) {

                        // Numeric and word forms are both accepted. "1" matches none of them and yields
                        // -1.
                        // Numeric and word forms both count. Values are compared exactly, so "Auto" or "
                        // auto" gives -1.
                        if ((infoMode.equals("0")) || (infoMode.equals("auto"))) {
                            // For example, a reply of mode=auto or mode=0 yields 3, and
                            // DayNightMode=night on ALPHA yields 1.
                            mode = 3;
                        } else if ((infoMode.equals("2")) || (infoMode.equals("off")) || (infoMode.equals("day"))) {
                            mode = 2;
                        } else if ((infoMode.equals("3")) || (infoMode.equals("on")) || (infoMode.equals("night"))) {
                            mode = 1;
                        }
                    }
                }

                if (callback != null) {
                    callback.onNightModeChanged(mode);
                }
            }
        };
    }

    public final void getInfraredCutFilterRemoval(final NightModeController.ModeInfoCallback callback) {
        new Thread() {
            @Override
            public final void run() {

                try {
                    String path = "/config/icr.cgi";

                    if (model == CameraType.ALPHA) {
                        path = "/daynight.cgi";
                    }
                    // stripQuery sends the request and returns the reply lines, which parseParams
                    // turns into a key/value map.
                    List<String> items = stripQuery(path);
                    Map modeInfo = parseParams(items);

                    if (callback != null) {
                        callback.onModeInfo(modeInfo);
                    }
                } catch (Exception ex) {

                    // The callback still fires on failure, with null, so a chain through
                    // modeInfoCallback ends with -1 rather than never reporting.
                    if (callback != null) {
                        callback.onModeInfo(null);
                    }
                    ex.printStackTrace();

                    logError("getInfraredCutFilterRemoval", ex);
                }
            }
        }.start();
    }

    public final void setInfraredCutFilterRemoval(final Map params, final NightModeController.ModeInfoCallback callback) {
        new Thread() {
            @Override
            public final void run() {

                try {
                    String path = "/config/icr.cgi";

                    if (model == CameraType.ALPHA) {
                        path = "/daynight.cgi";
                    }
                    // The settings in params become the query, and buildRebootQuery(params) adds
                    // its own part after them. The reply is then parsed the same way as for a
                    // read.
                    path = appendParams(path, params);
                    path = path + buildRebootQuery(params);
                    List<String> items = stripQuery(path);

                    Map modeInfo = parseParams(items);

                    if (callback != null) {
                        callback.onModeInfo(modeInfo);
                    }
                } catch (Exception ex) {

                    if (callback != null) {
                        callback.onModeInfo(null);
                    }
                    ex.printStackTrace();

                    logError("setInfraredCutFilterRemoval", ex);
                }
            }
        }.start();
    }
}
