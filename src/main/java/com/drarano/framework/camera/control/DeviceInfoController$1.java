package com.drarano.framework.camera.control;

import com.drarano.framework.profile.CameraType;

import java.util.List;
import java.util.Map;

public final class DeviceInfoController$1 extends Thread {
    final DeviceInfoController controller;
    final Map params;
    final DeviceInfoController.DeviceInfoCallback callback;

    public DeviceInfoController$1(DeviceInfoController deviceInfoController, Map map, DeviceInfoController.DeviceInfoCallback infoCallback) {
        super();
        controller = deviceInfoController;
        params = map;
        callback = infoCallback;
    }

    @Override
    public final void run() {
        try {
            // ALPHA writes through system.cgi, DCS940L through SetName.cgi, and every other model
            // through camera_info.cgi.
            String operation = controller.model == CameraType.ALPHA ? controller.systemCgiPath :
                    controller.model == CameraType.DCS940L ? controller.setNameCgiPath : controller.cameraInfoCgiPath;
            operation = DeviceInfoController.buildQuery(operation, params);
            // The part from buildRebootQuery is appended after the params.
            operation += (controller.buildRebootQuery(params));
            List list = controller.stripQuery(operation);
            Map result = DeviceInfoController.parseResponse(list);
            if (callback != null) {
                callback.onInfo(result);
            }
        } catch (Exception e) {
            // Any exception is reported as onInfo(null).
            if (callback != null) {
                callback.onInfo(null);
            }
            e.printStackTrace();
            controller.logException("setCameraInfo", e);
        }
    }
}
