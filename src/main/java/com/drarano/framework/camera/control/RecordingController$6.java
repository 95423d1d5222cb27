package com.drarano.framework.camera.control;

import com.drarano.framework.http.ResultListener;

import java.util.Map;

/**
 * Appends params to summaryDeletePath, so the params choose what is removed. The parsed response
 * goes to data; a failure sets only errorMessage and the listener still runs.
 */
final class RecordingController$6 extends Thread {
    final RecordingController controller;
    final Map params;
    final ResultListener listener;

    RecordingController$6(RecordingController controller, Map params, ResultListener listener) {
        this.controller = controller;
        this.params = params;
        this.listener = listener;
    }

    public final void run() {
        try {
            String path = CameraController.appendParams(controller.summaryDeletePath, params);
            Map ret = CameraController.parseParams(controller.stripQuery(path));
            controller.result.data = ret;
        } catch (Exception ex) {
            controller.result.errorMessage = CameraController.getErrorMessage(ex);
            ex.printStackTrace();
            controller.logError("getSDCardRecording", ex);
        }
        if (listener != null)
            listener.onResult(controller.result);
    }
}
