package com.drarano.framework.camera.control;

import com.drarano.framework.profile.CameraType;

import java.util.Map;

/**
 * Same mapping as the update listener, applied to the result of a detection read.
 */
final class LedController$2 implements LedController.SoundDetectionDataListener {
    final LedController controller;
    final LedController.LedCallback callback;

    LedController$2(LedController controller, LedController.LedCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    public final void onDetectionData(Map<String, String> params) {
        if (callback != null) {
            int level = -1;
            // -1 is reported when the map is null or the value is none of "1", "yes", "0" or "no".
            if (params != null) {
                String enableValue;
                // The key depends on the model: soundEnableKey for ALPHA, enableKey otherwise.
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
