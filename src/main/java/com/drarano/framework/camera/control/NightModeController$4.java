package com.drarano.framework.camera.control;

import com.drarano.framework.profile.CameraType;

import java.util.List;
import java.util.Map;

/**
 * Writes day/night settings by encoding params into the CGI query, then passes the parsed reply to
 * the callback. The callback gets null on any exception.
 */
final class NightModeController$4 extends Thread {

    final NightModeController controller;
    final Map params;
    final NightModeController.ModeInfoCallback callback;

    NightModeController$4(NightModeController controller, Map params,
            NightModeController.ModeInfoCallback callback) {
        this.controller = controller;
        this.params = params;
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
            // The settings query goes on first, and the reboot query is appended after it.
            path = CameraController.buildUrl(path, this.params);
            path = path + this.controller.buildRebootQuery(this.params);
            List<String> items = this.controller.stripQuery(path);

            Map modeInfo = CameraController.toMap(items);

            if (this.callback != null) {
                this.callback.onModeInfo(modeInfo);
            }
        } catch (Exception ex) {

            if (this.callback != null) {
                this.callback.onModeInfo(null);
            }
            ex.printStackTrace();

            this.controller.logError("setInfraredCutFilterRemoval", ex);
        }
    }
}
