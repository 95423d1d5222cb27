package com.drarano.framework.camera.control;

import com.drarano.framework.profile.CameraType;

import java.util.Map;

/**
 * Turns an info map into a single name for a DeviceNameCallback.
 */
public final class DeviceInfoController$2 implements DeviceInfoController.DeviceInfoCallback {
    final DeviceInfoController controller;
    final DeviceInfoController.DeviceNameCallback callback;
    final String name;

    public DeviceInfoController$2(DeviceInfoController deviceInfoController, DeviceInfoController.DeviceNameCallback nameCallback, String s) {
        controller = deviceInfoController;
        callback = nameCallback;
        name = s;
    }

    @Override
    public final void onInfo(Map<String, String> info) {
        if (callback != null) {
            // DCS940L always gets back the name given to the constructor, whatever the reply held,
            // even a null map.
            if (controller.model == CameraType.DCS940L) {
                callback.onName(name);
            } else {
                if (info != null && info.size() > 0) {
                    // ALPHA replies carry CameraName and other models carry name. A missing key
                    // gives null.
                    String name = controller.model == CameraType.ALPHA ? (String) info.get("CameraName") : (String) info.get("name");
                    callback.onName(name);
                } else {
                    callback.onName(null);
                }
            }
        }
    }
}
