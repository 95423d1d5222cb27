package com.drarano.framework.camera.control;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Singleton controller for the SD card recorder CGI; replies are XML parsed into a RecordSchedule.
 */
public final class NetworkController extends CameraController {

    private static NetworkController instance;

    private NetworkController() {
        this.logTag = "RecordingController";
    }

    public static NetworkController getInstance() {

        if (instance == null) {
            instance = new NetworkController();
        }

        return instance;
    }

    /**
     * Returns null when the stream is null or parsing fails; errors are logged, not thrown. The
     * caller owns the stream, and it is not closed here.
     */
    public final RecordSchedule parseRecordInfo(InputStream inputStream) {

        RecordSchedule record = null;

        if (inputStream != null) {
            try {
                // First, create a new SAXParserFactory
                SAXParserFactory sf = SAXParserFactory.newInstance();

                // External entities are not resolved; parsers without these features keep their defaults
                try {
                    sf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    sf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception ignored) {
                }

                // Next, create the actual parser
                SAXParser sp = sf.newSAXParser();

                // Finally, tell the parser to parse the input and notify the
                // handler
                RecordXmlHandler rx = new RecordXmlHandler();
                sp.parse(inputStream, rx);

                // This is what we really want
                record = rx.currentRecord;
            } catch (Exception e) {
                logError("parseSDRecord", e);
            }
        }

        return record;
    }

    public static interface NetworkCallback {

        public void onRecordInfo(RecordSchedule record);
    }

    /**
     * Fetches recorder settings and passes the parsed schedule to the callback. The callback gets null
     * on a parse failure or exception.
     */
    public final void getSDcardRecordInfo(final NetworkController.NetworkCallback callback) {
        new Thread() {
            @Override
            public final void run() {

                try {
                    String initialPath = "/cgi/admin/recorder.cgi";
                    String initialUrl = resolveUrl(initialPath);
                    InputStream fetchedStream = getStream(initialUrl);

                    RecordSchedule record = parseRecordInfo(fetchedStream);

                    // callback must be non-null; it runs on this worker thread.
                    callback.onRecordInfo(record);
                } catch (Exception ex) {
                    ex.printStackTrace();

                    callback.onRecordInfo(null);

                    logError("getSDcardRecordInfo", ex);
                }
            }
        }.start();
    }

    /**
     * Applies recorder settings by sending query as the CGI query string, then returns the schedule
     * parsed from the reply.
     */
    public final void setSDcardRecordInfo(final String query, final NetworkController.NetworkCallback callback) {
        new Thread() {
            @Override
            public final void run() {

                String initialPath = "/cgi/admin/recorder.cgi";
                // query is appended as given after "?"; for example, "a=1&b=2" gives
                // "/cgi/admin/recorder.cgi?a=1&b=2".
                initialPath = initialPath + "?" + query;
                try {
                    String initialUrl = resolveUrl(initialPath);
                    InputStream fetchedStream = getStream(initialUrl);

                    RecordSchedule record = parseRecordInfo(fetchedStream);

                    callback.onRecordInfo(record);
                } catch (Exception ex) {
                    ex.printStackTrace();

                    callback.onRecordInfo(null);

                    logError("setSDcardRecordInfo", ex);
                }
            }
        }.start();
    }
}
