package com.drarano.framework.camera.control;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

/**
 * Reads the home pan/tilt and hands it to the callback without storing it in ptzState.
 */
public final class WirelessController$9 extends Thread {

    final WirelessController controller;
    final WirelessController.HomePositionCallback callback;

    public WirelessController$9(WirelessController controller,
            WirelessController.HomePositionCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public final void run() {

        try {
            List<String> items = this.controller.stripQuery("/config/ptz_home.cgi?act=get");

            Map<String, String> settings = CameraController.toMap(items);

            // An empty reply, a missing value or a parse error never reaches the callback. Callers
            // receive no result on failure.
            if ((settings != null) && (settings.size() != 0)) {
                String sPan = (String) settings.get("p");
                String sTilt = (String) settings.get("t");

                if ((!TextUtils.isEmpty(sPan)) && (!TextUtils.isEmpty(sTilt))) {
                    int panPos = Integer.parseInt(sPan);
                    int tiltPos = Integer.parseInt(sTilt);

                    this.callback.onHomePosition(panPos, tiltPos);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            this.controller.logError("getHomePosition", e);
        }
    }
}
