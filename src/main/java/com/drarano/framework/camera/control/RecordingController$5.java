package com.drarano.framework.camera.control;

import com.drarano.framework.http.ResultListener;

import java.util.Map;

/**
 * Appends params to summaryProgressPath and stores the parsed map in data. On failure data keeps
 * its earlier value; the listener is called in both cases on this thread.
 */
public final class RecordingController$5 extends Thread {
    final RecordingController controller;
    final Map params;
    final ResultListener l;

    public RecordingController$5(RecordingController controller, Map params, ResultListener l) {
        this.controller = controller;
        this.params = params;
        this.l = l;
    }

    public final void run() {
        try {
            String path = CameraController.appendParams(controller.summaryProgressPath, params);
            Map ret = CameraController.parseParams(controller.stripQuery(path));
            controller.result.data = ret;
        } catch (Exception ex) {
            controller.result.errorMessage = CameraController.getErrorMessage(ex);
            ex.printStackTrace();
            controller.logError("getSDCardRecording", ex);
        }
        if (l != null)
            l.onResult(controller.result);
    }
}
