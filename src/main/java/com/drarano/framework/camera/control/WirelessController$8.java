package com.drarano.framework.camera.control;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

/**
 * Reads the pan and tilt limits into ptzState.
 */
public final class WirelessController$8 extends Thread {

    final WirelessController controller;
    final WirelessController.PtzSpanCallback callback;

    public WirelessController$8(WirelessController controller,
            WirelessController.PtzSpanCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public final void run() {

        try {
            List<String> items = this.controller.stripQuery("/config/ptz_info.cgi");
            Map<String, String> settings = CameraController.toMap(items);

            boolean result = true;

            if ((settings == null) || (settings.size() == 0)) {
                result = false;
            } else {
                String sPanMax = (String) settings.get("pmax");
                String sPanMin = (String) settings.get("pmin");
                String sTiltMax = (String) settings.get("tmax");
                String sTiltMin = (String) settings.get("tmin");

                // All four of pmax, pmin, tmax and tmin are required. If any is missing or empty,
                // nothing is stored and the result is false.
                if ((TextUtils.isEmpty(sPanMax)) || (TextUtils.isEmpty(sPanMin))
                        || (TextUtils.isEmpty(sTiltMax)) || (TextUtils.isEmpty(sTiltMin))) {
                    result = false;
                } else {
                    // All four parse before any is written, so a non-numeric value stores none of
                    // them and reports false. Limits are stored as received; min is not compared
                    // with max.
                    int panMax = Integer.parseInt(sPanMax);
                    int panMin = Integer.parseInt(sPanMin);
                    int tiltMax = Integer.parseInt(sTiltMax);
                    int tiltMin = Integer.parseInt(sTiltMin);

                    this.controller.ptzState.panMax = panMax;
                    this.controller.ptzState.panMin = panMin;
                    this.controller.ptzState.tiltMax = tiltMax;
                    this.controller.ptzState.tiltMin = tiltMin;
                }
            }

            this.callback.onPtzSpan(result);
        } catch (Exception e) {
            this.callback.onPtzSpan(false);
            e.printStackTrace();

            this.controller.logError("initPtzSpan", e);
        }
    }
}
