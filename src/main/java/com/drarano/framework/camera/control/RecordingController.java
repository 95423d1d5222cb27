package com.drarano.framework.camera.control;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Singleton controller for the SD card recorder CGI; replies are XML parsed into a RecordSchedule.
 */
public final class RecordingController extends CameraController {

    private static RecordingController instance;

    private RecordingController() {
        this.tag = "RecordingController";
    }

    public static RecordingController getInstance() {

        if (instance == null) {
            instance = new RecordingController();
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
                record = rx.record;
            } catch (Exception e) {
                logError("parseSDRecord", e);
            }
        }

        return record;
    }

    public static interface NetworkCallback {

        public void onRecordInfo(RecordSchedule record);
    }
}
