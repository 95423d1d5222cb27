package com.drarano.framework.camera.control;

import com.drarano.framework.profile.CameraType;

import java.util.Map;

/**
 * Maps the camera's day/night value to a mode code: 3 auto, 2 day, 1 night. It gives -1 for null
 * info or a missing, blank or unrecognised value.
 */
final class NightModeController$2 implements NightModeController.ModeInfoCallback {

    final NightModeController controller;
    final NightModeController.NightModeCallback callback;

    NightModeController$2(NightModeController controller, NightModeController.NightModeCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public final void onModeInfo(Map<String, String> info) {

        int mode = -1;

        if (info != null) {

            String key = "mode";

            // ALPHA cameras name the field DayNightMode; other models use "mode".
            if (this.controller.model == CameraType.ALPHA) {
                key = "DayNightMode";
            }
            String infoMode = info.get(key);

            if ((infoMode != null) && (!infoMode.trim().equals(""))) {

                // Numeric and word forms both count. Values are compared exactly, so "Auto" or "
                // auto" gives -1.
                if ((infoMode.equals("0")) || (infoMode.equals("auto"))) {
                    mode = 3;
                } else if ((infoMode.equals("2")) || (infoMode.equals("off")) || (infoMode.equals("day"))) {
                    mode = 2;
                } else if ((infoMode.equals("3")) || (infoMode.equals("on")) || (infoMode.equals("night"))) {
                    mode = 1;
                }
            }
        }

        // The callback is invoked even when the mode is -1.
        if (this.callback != null) {
            this.callback.onMode(mode);
        }
    }
}
