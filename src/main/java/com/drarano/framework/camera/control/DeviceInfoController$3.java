package com.drarano.framework.camera.control;

import java.util.List;
import java.util.Map;

public final class DeviceInfoController$3 extends Thread {
    final DeviceInfoController controller;
    final DeviceInfoController.DeviceInfoCallback callback;

    public DeviceInfoController$3(DeviceInfoController deviceInfoController, DeviceInfoController.DeviceInfoCallback infoCallback) {
        super();
        controller = deviceInfoController;
        callback = infoCallback;
    }

    @Override
    public final void run() {
        try {
            String operation = controller.notifyStreamCgiPath;
            // Set on the shared controller and never restored, so later requests through it also
            // use 180.
            controller.readTimeout = 180;
            List list = controller.stripQuery(operation);
            Map info = DeviceInfoController.parseResponse(list);
            if (callback != null) {
                callback.onInfo(info);
            }
        } catch (Exception e) {
            // Exceptions reach the callback as onInfo(null).
            if (callback != null) {
                callback.onInfo(null);
            }
            e.printStackTrace();
            controller.logException("getNotificationStream", e);
        }
    }
}
