package com.drarano.framework.camera.control;

import com.drarano.framework.http.ResultListener;

import java.util.Map;

/**
 * Sends params as a query to videoClipPath, the same endpoint the parameterless read uses. The
 * parsed response goes to data; on failure only errorMessage changes before the listener runs.
 */
public final class RecordingController$7 extends Thread {
    final RecordingController controller;
    final Map params;
    final ResultListener listener;

    public RecordingController$7(RecordingController controller, Map params, ResultListener l) {
        this.controller = controller;
        this.params = params;
        this.listener = l;
    }

    public final void run() {
        try {
            String path = CameraController.appendParams(controller.videoClipPath, params);
            Map ret = CameraController.parseParams(controller.stripQuery(path));
            controller.result.data = ret;
        } catch (Exception ex) {
            controller.result.errorMessage = CameraController.getErrorMessage(ex);
            ex.printStackTrace();
            controller.logError("setSDCardRecording", ex);
        }
        if (listener != null)
            listener.onResult(controller.result);
    }
}
