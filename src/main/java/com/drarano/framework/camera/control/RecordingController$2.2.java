package com.drarano.framework.camera.control;

import com.drarano.framework.http.ResultListener;

import java.util.Map;

/**
 * Reads videoClipPath without parameters and stores the parsed map in data. On failure data is
 * left as before, only errorMessage changes, and the listener still runs.
 */
final class RecordingController$2 extends Thread {
    final RecordingController controller;
    final ResultListener listener;

    RecordingController$2(RecordingController controller, ResultListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    public final void run() {
        try {
            Map params = CameraController.parseParams(controller.stripQuery(controller.videoClipPath));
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
