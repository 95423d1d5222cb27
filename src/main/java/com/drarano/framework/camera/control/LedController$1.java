package com.drarano.framework.camera.control;

import com.drarano.framework.profile.CameraType;

import java.util.Map;

/**
 * Turns the reply to a detection update into an on/off level for the callback.
 */
final class LedController$1 implements LedController.SoundDetectionMapListener {
    final LedController controller;
    final LedController.LedCallback callback;

    LedController$1(LedController controller, LedController.LedCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    public final void onDetectionMap(Map<String, String> params) {
        if (callback != null) {
            int level = -1;
            // A null map, or a value other than "1", "yes", "0" or "no", leaves level at -1.
            if (params != null) {
                String enableValue;
                // ALPHA stores the switch under soundEnableKey and other models under enableKey.
                if (controller.model == CameraType.ALPHA)
                    enableValue = (String) params.get(LedController.soundEnableKey);
                else {
                    enableValue = (String) params.get(LedController.enableKey);
                }
                if ((enableValue.equals("1")) || (enableValue.equals("yes")))
                    level = 1;
                else if ((enableValue.equals("0")) || (enableValue.equals("no"))) {
                    level = 0;
                }
            }
            callback.onDetectionLevel(level);
        }
    }
}
