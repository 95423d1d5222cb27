package com.drarano.framework.camera.control;

import com.drarano.framework.http.HttpResult;
import com.drarano.framework.http.ResultListener;

import java.util.HashMap;

/**
 * Loads the recorder settings, first as a plain map. If that gives nothing usable, it parses the
 * same endpoint as XML.
 */
public final class RecordingController$8 extends Thread {
    final RecordingController controller;
    final ResultListener listener;

    public RecordingController$8(RecordingController controller, ResultListener l) {
        this.controller = controller;
        this.listener = l;
    }

    private HashMap<String, String> recorderSettings;

    public final void run() {
        try {
            this.recorderSettings = controller.getMap("/cgi/admin/recorder.cgi");
            // A null map or a single-entry map counts as unusable and triggers the XML read.
            if ((this.recorderSettings == null) || (this.recorderSettings.size() == 1)) {
                this.recorderSettings = controller.readRecordConfig("/cgi/admin/recorder.cgi");
            }
            // Set to HTTP_OK even when the XML read caught an error and returned an empty map.
            controller.result.resultCode = HttpResult.HTTP_OK;
            controller.result.data = this.recorderSettings;
        } catch (Exception ex) {
            controller.result.errorMessage = CameraController.getErrorMessage(ex);
            ex.printStackTrace();
            controller.logError("getSDFullAction", ex);
        }

        if (listener != null)
            listener.onResult(controller.result);
    }
}
