package com.drarano.framework.camera.control;

import com.drarano.framework.http.ResultListener;

import java.util.Map;

/**
 * Same flow as the list request, against deletePath; the params select what is deleted. Data keeps
 * its earlier value if the request fails, and the listener still runs.
 */
final class RecordingController$12
        extends Thread {
    final RecordingController controller;
    final Map params;
    final ResultListener listener;

    RecordingController$12(RecordingController controller, Map params, ResultListener l) {
        this.controller = controller;
        this.params = params;
        this.listener = l;
    }

    public final void run() {
        try {
            String path = CameraController.appendParams(controller.deletePath, params);
            Map ret = CameraController.parseParams(controller.stripQuery(path));
            controller.result.data = ret;
        } catch (Exception ex) {
            controller.result.errorMessage = CameraController.getErrorMessage(ex);
            ex.printStackTrace();
            controller.logError("deleteFilesFromSDPlaybackList", ex);
        }
        if (listener != null)
            listener.onResult(controller.result);
    }
}
