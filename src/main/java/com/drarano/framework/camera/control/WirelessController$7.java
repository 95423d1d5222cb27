package com.drarano.framework.camera.control;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

/**
 * Reads the current pan and tilt into ptzState.
 */
public final class WirelessController$7 extends Thread {

    final WirelessController controller;
    final WirelessController.PtzPositionCallback callback;

    public WirelessController$7(WirelessController controller,
            WirelessController.PtzPositionCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public final void run() {

        try {
            List<String> items = this.controller.stripQuery("/config/ptz_pos.cgi");

            Map<String, String> settings = CameraController.toMap(items);

            boolean result = true;

            // An empty reply, or a missing or empty p or t, reports false and leaves ptzState
            // untouched.
            if ((settings == null) || (settings.size() == 0)) {
                result = false;
            } else {

                String sPan = (String) settings.get("p");
                String sTilt = (String) settings.get("t");

                if (TextUtils.isEmpty(sPan) || TextUtils.isEmpty(sTilt)) {
                    result = false;
                } else {

                    // Both values parse before either is stored. A bad value therefore stores
                    // nothing and reports false through the catch.
                    int panPos = Integer.parseInt(sPan);
                    int tiltPos = Integer.parseInt(sTilt);

                    this.controller.ptzState.panPosition = panPos;
                    this.controller.ptzState.tiltPosition = tiltPos;
                }
            }

            this.callback.onPtzPosition(result);
        } catch (Exception e) {
            this.callback.onPtzPosition(false);
            e.printStackTrace();

            this.controller.logError("initPtzPosition", e);
        }
    }
}
