package com.drarano.framework.camera.control;

import com.drarano.framework.http.ResultListener;

import java.util.Map;

/**
 * Appends params to listPath and stores the parsed response in data. A failure sets only
 * errorMessage, leaving data from an earlier call; the listener is called in both cases.
 */
final class RecordingController$11
        extends Thread {
    final RecordingController controller;
    final Map params;
    final ResultListener listener;

    RecordingController$11(RecordingController controller, Map params, ResultListener l) {
        this.controller = controller;
        this.params = params;
        this.listener = l;
    }

    public final void run() {
        try {
            String path = CameraController.appendParams(controller.listPath, params);
            Map ret = CameraController.parseParams(controller.stripQuery(path));
            controller.result.data = ret;
        } catch (Exception ex) {
            controller.result.errorMessage = CameraController.getErrorMessage(ex);
            ex.printStackTrace();
            controller.logError("getSDCardList", ex);
        }
        if (listener != null)
            listener.onResult(controller.result);
    }
}
