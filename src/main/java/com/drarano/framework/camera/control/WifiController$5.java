package com.drarano.framework.camera.control;

import com.drarano.framework.profile.CameraType;

import java.util.Map;

/**
 * Reads the current motion mask, then writes params through getSensitivity. An all-zero mask is
 * widened to a full one before the write.
 */
final class WifiController$5 implements WifiController.WifiListCallback {

    final WifiController controller;
    final WifiController.WifiStatusCallback callback;
    final Map params;

    WifiController$5(WifiController controller, WifiController.WifiStatusCallback callback,
            Map params) {
        this.controller = controller;
        this.callback = callback;
        this.params = params;
    }

    @Override
    public final void onMotionInfo(Map<String, String> info) {

        try {
            // A failed read reports -1 and skips the write entirely.
            if (info == null) {
                if (this.callback != null) {
                    this.callback.onSensitivity(-1);
                }
                return;
            }
            // Stays 0 unless the mask exists and holds only '0' characters. For example, "0000"
            // gives 4 and "00F0" gives 0.
            int length = 0;

            String mask = info.get(WifiController.maskKey);

            // a mask made only of '0' is replaced by a full mask of the same length
            if (mask != null) {

                boolean hasVal = false;

                for (int i = 0; i < mask.length(); i++) {

                    if (mask.charAt(i) != '0') {
                        hasVal = true;

                        break;
                    }
                }

                if (!hasVal) {
                    length = mask.length();
                }
            }

            // For example, mask "000" becomes "111" under MotionDetectionBlockSet on ALPHA, or
            // "FFF" under mbmask on other models.
            if (length > 0) {

                StringBuilder maskBuilder = new StringBuilder();

                for (int i = length; i != 0; i--) {

                    if (this.controller.model == CameraType.ALPHA) {
                        maskBuilder.append("1");
                    } else {
                        maskBuilder.append("F");
                    }
                }

                if (this.controller.model == CameraType.ALPHA) {
                    this.params.put(WifiController.motionBlockSetKey, maskBuilder.toString());
                } else {
                    this.params.put(WifiController.maskKey, maskBuilder.toString());
                }

                this.controller.getSensitivity(this.params, this.callback);
            } else if (length == 0) {

                this.controller.getSensitivity(this.params, this.callback);
            } else if ((length < 0) && (this.callback != null)) {
                this.callback.onSensitivity(-1);
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (this.callback != null) {
                this.callback.onSensitivity(-1);
            }

            this.controller.logError("getMotionDetectionMask", e);
        }
    }
}
