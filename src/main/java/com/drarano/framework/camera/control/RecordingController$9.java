package com.drarano.framework.camera.control;

import com.drarano.framework.http.HttpResult;
import com.drarano.framework.http.ResultListener;

import java.util.Map;

/**
 * Sets the recycle option through the query and reads the record settings back from the XML reply.
 */
final class RecordingController$9 extends Thread {
    final RecordingController controller;
    final String recycle;
    final ResultListener listener;

    RecordingController$9(RecordingController controller, String recycle, ResultListener listener) {
        this.controller = controller;
        this.recycle = recycle;
        this.listener = listener;
    }

    private Map<String, String> settings;

    public final void run() {
        // recycle is appended as given, without encoding: "1" gives
        // "/cgi/admin/recorder.cgi?recycle=1".
        String url = "/cgi/admin/recorder.cgi?" + "recycle" + "=" + recycle;
        try {
            this.settings = controller.readRecordConfig(url);

            // Set to HTTP_OK even if readRecordConfig caught an error and returned an empty map.
            controller.result.resultCode = HttpResult.HTTP_OK;
            controller.result.data = this.settings;
        } catch (Exception ex) {
            controller.result.errorMessage = CameraController.getErrorMessage(ex);
            ex.printStackTrace();
            controller.logError("setSDFullAction", ex);
        }

        if (listener != null)
            listener.onResult(controller.result);
    }
}
