package com.drarano.router.hnap;

import android.util.Xml;

import com.drarano.app.DebugLog;

import org.apache.commons.text.StringEscapeUtils;

import org.xmlpull.v1.XmlPullParser;

public class HnapResponseReader {
    static final String noNamespace = null;
    String action;
    boolean peeked = false;
    XmlPullParser parser;
    public String xml;
    private int peekedDepth = -1;
    private int peekedEvent = -1;
    private int peekedEventType = -1;
    private String peekedName = null;

    public HnapResponseReader() {
        this.peeked = false;
        this.peekedDepth = -1;
        this.peekedEvent = -1;
        this.peekedEventType = -1;
        this.peekedName = null;
        this.parser = Xml.newPullParser();
        try {
            this.parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
        } catch (Throwable e) {
            DebugLog.logException(e);
        }
    }

    public final int nextEvent() throws Throwable {
        if (!this.peeked) {
            while (true) {
                int nextEvent = this.parser.next();
                if (nextEvent == XmlPullParser.START_TAG || nextEvent == XmlPullParser.END_DOCUMENT) {
                    return nextEvent;
                }
            }
        } else {
            this.peeked = false;
            return this.parser.getEventType();
        }
    }

    private int peekEvent() throws Throwable {
        if (!this.peeked) {
            this.peekedEventType = this.parser.getEventType();
            this.peekedName = this.parser.getName();
            this.peekedDepth = this.parser.getDepth();
            this.peekedEvent = nextEvent();
        }
        this.peeked = true;
        return this.peekedEvent;
    }

    public final String peekName() throws Throwable {
        peekEvent();
        return this.parser.getName();
    }

    public final int peekDepth() throws Throwable {
        peekEvent();
        return this.parser.getDepth();
    }

    public final int currentEventType() throws Throwable {
        if (this.peeked) {
            return this.peekedEventType;
        }
        return this.parser.getEventType();
    }

    public final int currentDepth() {
        if (this.peeked) {
            return this.peekedDepth;
        }
        return this.parser.getDepth();
    }

    public final String currentName() {
        if (this.peeked) {
            return this.peekedName;
        }
        return this.parser.getName();
    }

    public final String readText(String tag) throws Throwable {
        String text;
        this.parser.require(XmlPullParser.START_TAG, noNamespace, tag);
        if (this.parser.next() == XmlPullParser.TEXT) {
            text = this.parser.getText();
            this.parser.nextTag();
        } else {
            text = "";
        }
        this.parser.require(XmlPullParser.END_TAG, noNamespace, tag);
        return StringEscapeUtils.unescapeXml(text);
    }

    public final int readInt(String tag) throws Throwable {
        String text = readText(tag);
        return text.length() != 0 ? Integer.parseInt(text) : 0;
    }

    public final boolean readBoolean(String tag) throws Throwable {
        String text = readText(tag);
        return text.length() != 0 ? Boolean.parseBoolean(text) : false;
    }

    final String readResult() {
        try {
            while (nextEvent() != XmlPullParser.END_DOCUMENT) {
                if (currentEventType() == XmlPullParser.START_TAG) {
                    if (currentName().compareTo(this.action + "Result") == 0) {
                        String result = readText(this.action + "Result");
                        DebugLog.logDebug(result);
                        return result;
                    }
                    skipElement();
                }
            }
        } catch (Throwable e) {
            DebugLog.logException(e);
        }

        return null;
    }

    public final void skipElement() throws Throwable {
        if (this.parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (this.parser.next()) {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                default:
                    break;
            }
        }
    }
}
