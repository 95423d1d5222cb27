package com.drarano.framework.camera.control;

/**
 * Deletes the PTZ preset with this name; the name is appended to the query exactly as given.
 */
public final class WirelessController$5 extends Thread {

    final WirelessController controller;
    final String name;
    final WirelessController.PresetDeleteCallback callback;

    public WirelessController$5(WirelessController controller, String name,
            WirelessController.PresetDeleteCallback callback) {
        this.controller = controller;
        this.name = name;
        this.callback = callback;
    }

    @Override
    public final void run() {

        String cgi = "/config/ptz_preset.cgi?act=del&name=" + this.name;

        try {
            this.controller.stripQuery(cgi);

            this.callback.onPresetDeleted(true);
        } catch (Exception e) {
            // Failures report false and are not logged.
            this.callback.onPresetDeleted(false);
        }
    }
}
