package com.drarano.framework.camera.control;

import com.drarano.framework.profile.ProfileSettings;

import java.util.List;

/**
 * Loads lines of the form name=width,height into ptzState.presets, replacing any entry with the
 * same name.
 */
final class WirelessController$6 extends Thread {

    final WirelessController controller;
    final WirelessController.WirelessConfigCallback callback;

    WirelessController$6(WirelessController controller,
            WirelessController.WirelessConfigCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public final void run() {

        try {
            List<String> items = this.controller.stripQuery("/config/ptz_preset_list.cgi");

            boolean result = true;

            // A null or empty reply reports false. Otherwise the result is true even if no line
            // matched.
            if ((items == null) || (items.size() == 0)) {
                result = false;
            } else {

                for (String item : items) {
                    String[] pair = item.trim().split("=");

                    if ((pair.length == 2) && (!pair[0].contains("presets"))) {
                        ProfileSettings newPreset = new ProfileSettings();
                        newPreset.codec = pair[0];
                        String[] sizes = pair[1].trim().split(",");

                        // For example, "p1=640,480" stores codec p1 at 640x480. A non-numeric size
                        // throws and reports false, but presets stored before it stay.
                        if (sizes.length == 2) {
                            newPreset.width = Integer.parseInt(sizes[0]);
                            newPreset.height = Integer.parseInt(sizes[1]);
                            WirelessController.upsertPreset(this.controller.ptzState.presets, newPreset);
                        }
                    }
                }
            }

            this.callback.onPresetList(result);
        } catch (Exception e) {
            e.printStackTrace();
            this.callback.onPresetList(false);

            this.controller.logError("initPTZPresetList", e);
        }
    }
}
