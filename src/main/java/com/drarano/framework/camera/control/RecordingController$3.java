package com.drarano.framework.camera.control;

import com.drarano.framework.http.ResultListener;

import java.util.Map;

/**
 * Reads summaryPath without parameters, unlike getSummary, which appends a query. A failure sets
 * errorMessage only; the listener is called afterwards either way.
 */
public final class RecordingController$3 extends Thread {
    final RecordingController controller;
    final ResultListener listener;

    public RecordingController$3(RecordingController controller, ResultListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    public final void run() {
        try {
            Map params = CameraController.parseParams(controller.stripQuery(controller.summaryPath));
            controller.result.data = params;
        } catch (Exception ex) {
            controller.result.errorMessage = CameraController.getErrorMessage(ex);
            ex.printStackTrace();
            controller.logError("getSDCardRecording", ex);
        }
        if (listener != null)
            listener.onResult(controller.result);
    }
}
