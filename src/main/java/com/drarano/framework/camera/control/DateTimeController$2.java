package com.drarano.framework.camera.control;

import com.drarano.framework.profile.CameraType;

import java.util.List;
import java.util.Map;

/**
 * Reads the camera date and time from /datetime.cgi on ALPHA and from /config/datetime.cgi on
 * other models.
 */
final class DateTimeController$2 extends Thread {
    private List<String> list;
    final DateTimeController controller;
    final DateTimeController.DateTimeMapCallback callback;

    DateTimeController$2(DateTimeController dateTimeController, DateTimeController.DateTimeMapCallback mapCallback) {
        super();
        controller = dateTimeController;
        callback = mapCallback;
    }

    @Override
    public final void run() {
        Map m = null;
        try {
            String operationString = "/config/datetime.cgi";
            if (controller.model == CameraType.ALPHA) {
                operationString = "/datetime.cgi";
            }
            controller.connection.timeout = controller.atLeastMinimum(controller.requestTimeout);
            list = controller.stripQuery(operationString);
            if (list != null && list.size() > 0) {
                m = DateTimeController.parseResponse(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
            controller.logException("getCameraDatetime", e);
        }
        // onMap gets null after an exception or an empty reply. A null callback is skipped.
        if (callback != null) {
            callback.onMap(m);
        }
    }
}
