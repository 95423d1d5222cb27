/*
 * Switches a camera's wireless mode and reads it back through /wireless.cgi, each call on a new
 * thread. Both methods turn the parsed reply into a result code and a network name for
 * ExtenderModeCallback in the same way. Code 1 means WirelessDisable is 1, 2 and 3 mean it is 0
 * with WirelessMode 0 or 1, and 4 means an empty reply or an error.
 */
package com.drarano.framework.camera.control;

import java.util.List;
import java.util.Map;

public final class ExtenderModeController extends CameraController {
    private static ExtenderModeController instance = null;

    private ExtenderModeController() {
        logTag = "ExtenderModeController";
    }

    public static ExtenderModeController getInstance() {
        if (instance == null) {
            instance = new ExtenderModeController();
        }
        return instance;
    }

    public interface ExtenderModeCallback {
        void onResult(int mode, String ssid);
    }

    public final void setExtenderMode(final boolean enable, final ExtenderModeController.ExtenderModeCallback callback) {
        new Thread() {
            private Map<String, String> settings;
            @Override
            public final void run() {
                // Only WirelessMode differs between the two requests; both send ConfigReboot=no.
                String operation = enable ?
                        "/wireless.cgi?WirelessMode=1" + "&ConfigReboot=no" :
                        "/wireless.cgi?WirelessMode=0" + "&ConfigReboot=no";
                try {
                    List rawSettings = stripQuery(operation);
                    settings = parseParams(rawSettings);

                    if (settings != null && settings.size() > 0) {
                        String token = "";
                        // Example: APSSID "" gives SSID; APExtendName 1 with APSSID "x" gives "x".
                        // When APExtendName is set and not "0", a missing APSSID gives null.
                        if ("".equals(settings.get("APSSID")) ||
                                settings.get("APExtendName") == null ||
                                "0".equals(settings.get("APExtendName"))) {
                            token = settings.get("SSID");
                        } else {
                            token = settings.get("APSSID");
                        }
                        // WirelessDisable 1 reports code 1 with an empty name, whatever the token
                        // is.
                        if ("1".equals(settings.get("WirelessDisable"))) {
                            callback.onResult(1, "");
                        } else if ("0".equals(settings.get("WirelessDisable"))) {
                            // With WirelessDisable 0 and WirelessMode 1 the code is 3, with
                            // WirelessMode 0 it is 2; any other combination calls no callback.
                            if ("1".equals(settings.get("WirelessMode"))) {
                                callback.onResult(3, token);
                            } else if ("0".equals(settings.get("WirelessMode"))) {
                                callback.onResult(2, token);
                            }
                        }
                    } else {
                        // A null or empty reply gives code 4 with a null name.
                        callback.onResult(4, null);
                    }

                } catch (Exception e1) {
                    // Any exception also gives code 4, so callers see one failure code for both
                    // cases.
                    callback.onResult(4, null);
                    e1.printStackTrace();
                    logError("setExtenderMode", e1);
                }
            }
        }.start();
    }

    public final void getExtenderMode(final ExtenderModeController.ExtenderModeCallback callback) {
        new Thread() {
            private Map<String, String> settings;
            @Override
            public final void run() {
                // Reads the current settings without changing them. The result mapping matches
                // setExtenderMode.
                try {
                    List rawSettings = stripQuery("/wireless.cgi");
                    settings = parseParams(rawSettings);

                    // Same mapping as setExtenderMode: codes 1, 2 and 3 from WirelessDisable and
                    // WirelessMode, 4 for an empty reply.
                    if (settings != null && settings.size() > 0) {
                        String token = "";
                        if ("".equals(settings.get("APSSID")) ||
                                settings.get("APExtendName") == null ||
                                "0".equals(settings.get("APExtendName"))) {
                            token = settings.get("SSID");
                        } else {
                            token = settings.get("APSSID");
                        }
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
                    // The error is logged under the name getNewExtenderMode.
                    callback.onResult(4, null);
                    e.printStackTrace();
                    logError("getNewExtenderMode", e);
                }
            }
        }.start();
    }
}
