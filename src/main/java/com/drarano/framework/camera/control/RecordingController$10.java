package com.drarano.framework.camera.control;

import com.drarano.framework.http.HttpClient;
import com.drarano.framework.http.ResultListener;

/**
 * Requests formatPath with GET and discards the body, then data takes whatever resultCode holds.
 * On failure data is set to 404, so the listener always sees a numeric code.
 */
final class RecordingController$10 extends Thread {
    final RecordingController controller;
    final ResultListener listener;

    RecordingController$10(RecordingController controller, ResultListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    public final void run() {
        try {
            controller.requestBytes(controller.formatPath, null, null, HttpClient.GET_METHOD);
            controller.result.data = controller.result.resultCode;
        } catch (Exception ex) {
            controller.result.errorMessage = CameraController.getErrorMessage(ex);
            controller.result.data = 404;
            ex.printStackTrace();
            controller.logError("setSDFormat", ex);
        }
        if (listener != null)
            listener.onResult(controller.result);
    }
}
