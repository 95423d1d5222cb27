package com.drarano.framework.camera.control;

import java.util.List;
import java.util.Map;

public final class ExtenderModeController$1 extends Thread {
    private Map<String, String> settings;
    final ExtenderModeController controller;
    final boolean enable;
    final ExtenderModeController.ExtenderModeCallback callback;

    public ExtenderModeController$1(ExtenderModeController extenderModeController, boolean enableExtender, ExtenderModeController.ExtenderModeCallback modeCallback) {
        super();
        controller = extenderModeController;
        enable = enableExtender;
        callback = modeCallback;
    }

    @Override
    public final void run() {
        // Writes WirelessMode 1 to enable or 0 to disable, both with ConfigReboot=no, and reads
        // the settings back from the reply.
        String operation = enable ?
                "/wireless.cgi?WirelessMode=1" + "&ConfigReboot=no" :
                "/wireless.cgi?WirelessMode=0" + "&ConfigReboot=no";
        try {
            List rawSettings = controller.stripQuery(operation);
            settings = ExtenderModeController.parseResponse(rawSettings);

            if (settings != null && settings.size() > 0) {
                String token = "";
                // SSID is reported when APSSID is empty or APExtendName is missing or 0. Otherwise
                // APSSID is reported, which is null when that key is absent.
                if ("".equals(settings.get("APSSID")) ||
                        settings.get("APExtendName") == null ||
                        "0".equals(settings.get("APExtendName"))) {
                    token = settings.get("SSID");
                } else {
                    token = settings.get("APSSID");
                }
                // If WirelessDisable, or WirelessMode when WirelessDisable is 0, holds any other
                // value, the callback is never called.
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

        } catch (Exception e1) {
            // Any exception reports 4 with a null ssid, so callback must not be null.
            callback.onResult(4, null);
            e1.printStackTrace();
            controller.logException("setExtenderMode", e1);
        }
    }
}
