package com.drarano.framework.camera.control;

import com.drarano.framework.profile.CameraType;

import java.util.Map;

/**
 * Turns a motion-settings map into an enable flag: 1 on, 0 off. It gives -1 when info is null or
 * the value is missing or unrecognised.
 */
final class WifiController$3 implements WifiController.WifiListCallback {

    final WifiController controller;
    final WifiController.WifiStatusCallback callback;

    WifiController$3(WifiController controller, WifiController.WifiStatusCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public final void onMotionInfo(Map<String, String> info) {

        // Without a callback nothing is computed.
        if (this.callback != null) {

            int status = -1;

            if (info != null) {

                // The key depends on the model: ALPHA uses MotionDetectionEnable, the others
                // "enable".
                if (this.controller.model == CameraType.ALPHA) {

                    if (WifiController.oneValue.equals(info.get(WifiController.motionEnableKey)) || WifiController.yesValue.equals(info.get(WifiController.motionEnableKey))) {
                        status = 1;
                    } else
                        if (WifiController.zeroValue.equals(info.get(WifiController.motionEnableKey)) || WifiController.noValue.equals(info.get(WifiController.motionEnableKey))) {
                        status = 0;
                    }
                } else {
                    if (WifiController.oneValue.equals(info.get(WifiController.enableKey)) || WifiController.yesValue.equals(info.get(WifiController.enableKey))) {
                        status = 1;
                    } else
                        if (WifiController.zeroValue.equals(info.get(WifiController.enableKey)) || WifiController.noValue.equals(info.get(WifiController.enableKey))) {
                        status = 0;
                    }
                }
            }
            this.callback.onSensitivity(status);
        }
    }
}
