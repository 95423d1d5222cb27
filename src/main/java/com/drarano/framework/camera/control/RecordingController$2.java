package com.drarano.framework.camera.control;

import java.io.InputStream;

/**
 * Applies recorder settings by sending query as the CGI query string, then returns the schedule
 * parsed from the reply.
 */
final class RecordingController$2 extends Thread {

    final RecordingController controller;
    final String query;
    final RecordingController.NetworkCallback callback;

    RecordingController$2(RecordingController controller, String query,
            RecordingController.NetworkCallback callback) {
        this.controller = controller;
        this.query = query;
        this.callback = callback;
    }

    @Override
    public final void run() {

        String initialPath = "/cgi/admin/recorder.cgi";
        // query is appended as given after "?"; for example, "a=1&b=2" gives
        // "/cgi/admin/recorder.cgi?a=1&b=2".
        initialPath = initialPath + "?" + this.query;
        try {
            String initialUrl = this.controller.resolveUrl(initialPath);
            InputStream fetchedStream = this.controller.openStream(initialUrl);

            RecordSchedule record = this.controller.parseRecordInfo(fetchedStream);

            this.callback.onRecordInfo(record);
        } catch (Exception ex) {
            ex.printStackTrace();

            this.callback.onRecordInfo(null);

            this.controller.logError("setSDcardRecordInfo", ex);
        }
    }
}
