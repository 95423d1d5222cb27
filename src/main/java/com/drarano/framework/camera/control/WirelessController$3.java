package com.drarano.framework.camera.control;

/**
 * Moves to an absolute pan/tilt position and mirrors it in ptzState.
 */
final class WirelessController$3 extends Thread {

    final WirelessController controller;
    final int pan;
    final int tilt;
    final WirelessController.WirelessCallback callback;

    WirelessController$3(WirelessController controller, int pan, int tilt,
            WirelessController.WirelessCallback callback) {
        this.controller = controller;
        this.pan = pan;
        this.tilt = tilt;
        this.callback = callback;
    }

    @Override
    public final void run() {

        // For example, pan 30 and tilt -5 give "/config/ptz_move.cgi?p=30&t=-5".
        String path = String.format("/config/ptz_move.cgi?p=%1$d&t=%2$d", new Object[]{Integer.valueOf(this.pan),
            Integer.valueOf(this.tilt)
        });
        try {
            this.controller.stripQuery(path);

            // Stored only after the request returns, so a failed move leaves the saved position
            // unchanged.
            this.controller.ptzState.panPosition = this.pan;
            this.controller.ptzState.tiltPosition = this.tilt;

            this.callback.onAction(true);
        } catch (Exception e) {
            e.printStackTrace();
            this.callback.onAction(false);

            this.controller.logError("changePtzPosition", e);
        }
    }
}
