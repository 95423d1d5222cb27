package com.drarano.framework.camera.control;

import com.drarano.framework.profile.CameraType;

import java.util.List;
import java.util.Map;

/**
 * Reads day/night settings on its own thread. The callback gets the parsed map, or null when any
 * step throws.
 */
final class NightModeController$3 extends Thread {

    final NightModeController controller;
    final NightModeController.ModeInfoCallback callback;

    NightModeController$3(NightModeController controller, NightModeController.ModeInfoCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public final void run() {

        try {
            String path = "/config/icr.cgi";

            // ALPHA cameras use /daynight.cgi instead of /config/icr.cgi.
            if (this.controller.model == CameraType.ALPHA) {
                path = "/daynight.cgi";
            }
            List<String> items = this.controller.stripQuery(path);
            Map modeInfo = CameraController.toMap(items);

            if (this.callback != null) {
                this.callback.onModeInfo(modeInfo);
            }
        } catch (Exception ex) {

            // The callback is notified before the error is logged.
            if (this.callback != null) {
                this.callback.onModeInfo(null);
            }
            ex.printStackTrace();

            this.controller.logError("getInfraredCutFilterRemoval", ex);
        }
    }
}
