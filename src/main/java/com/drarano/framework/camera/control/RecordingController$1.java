package com.drarano.framework.camera.control;

import java.io.InputStream;

/**
 * Fetches recorder settings and passes the parsed schedule to the callback. The callback gets null
 * on a parse failure or exception.
 */
final class RecordingController$1 extends Thread {

    final RecordingController controller;
    final RecordingController.NetworkCallback callback;

    RecordingController$1(RecordingController controller, RecordingController.NetworkCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public final void run() {

        try {
            String initialPath = "/cgi/admin/recorder.cgi";
            String initialUrl = this.controller.resolveUrl(initialPath);
            InputStream fetchedStream = this.controller.openStream(initialUrl);

            RecordSchedule record = this.controller.parseRecordInfo(fetchedStream);

            // callback must be non-null; it runs on this worker thread.
            this.callback.onRecordInfo(record);
        } catch (Exception ex) {
            ex.printStackTrace();

            this.callback.onRecordInfo(null);

            this.controller.logError("getSDcardRecordInfo", ex);
        }
    }
}
