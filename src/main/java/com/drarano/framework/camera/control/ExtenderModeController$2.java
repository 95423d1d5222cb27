package com.drarano.framework.camera.control;

import java.util.List;
import java.util.Map;

public final class ExtenderModeController$2 extends Thread {
    private Map<String, String> settings;
    final ExtenderModeController controller;
    final ExtenderModeController.ExtenderModeCallback callback;

    public ExtenderModeController$2(ExtenderModeController extenderModeController, ExtenderModeController.ExtenderModeCallback modeCallback) {
        super();
        controller = extenderModeController;
        callback = modeCallback;
    }

    @Override
    public final void run() {
        // Reads the current settings without changing them. The result mapping matches
        // ExtenderModeController$1.
        String str = "/wireless.cgi";
        try {
            List rawSettings = controller.stripQuery(str);
            settings = ExtenderModeController.parseResponse(rawSettings);

            if (settings != null && settings.size() > 0) {
                String token = "";
                // SSID is reported when APSSID is empty or APExtendName is missing or 0. Otherwise
                // APSSID is reported, which is null if absent.
                if ("".equals(settings.get("APSSID")) ||
                        settings.get("APExtendName") == null ||
                        "0".equals(settings.get("APExtendName"))) {
                    token = settings.get("SSID");
                } else {
                    token = settings.get("APSSID");
                }
                // Any other value of WirelessDisable or WirelessMode leaves the callback uncalled.
                if ("1".equals(settings.get("WirelessDisable"))) {
                    callback.onResult(1, "");
                } else if ("0".equals(settings.get("WirelessDisable"))) {
                    if ("1".equals(settings.get("WirelessMode"))) {
                        callback.onResult(3, token);
                    } else if ("0".equals(settings.get("WirelessMode"))) {
                        callback.onResult(2, token);
                    }
                }
            } else {
                callback.onResult(4, null);
            }
        } catch (Exception e) {
            // Exceptions report 4 with a null ssid.
            callback.onResult(4, null);
            e.printStackTrace();
            controller.logException("getNewExtenderMode", e);
        }
    }
}
