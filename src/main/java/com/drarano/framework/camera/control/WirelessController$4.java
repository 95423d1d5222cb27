package com.drarano.framework.camera.control;

/**
 * Adds a PTZ preset; the name is appended to the query exactly as given.
 */
public final class WirelessController$4 extends Thread {

    final WirelessController controller;
    final String name;
    final WirelessController.PresetAddCallback callback;

    public WirelessController$4(WirelessController controller, String name,
            WirelessController.PresetAddCallback callback) {
        this.controller = controller;
        this.name = name;
        this.callback = callback;
    }

    @Override
    public final void run() {

        String cgi = "/config/ptz_preset.cgi?act=add&name=" + this.name;

        try {
            this.controller.stripQuery(cgi);

            this.callback.onPresetAdded(true);
        } catch (Exception e) {
            // Failures report false and, unlike the other PTZ requests, are not logged.
            this.callback.onPresetAdded(false);
        }
    }
}
