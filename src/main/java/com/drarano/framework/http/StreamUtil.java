package com.drarano.framework.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Utility methods for stream process.
 *
 */
public final class StreamUtil {

    public static int readFully(InputStream stream, byte[] buffer) throws IOException {
        int byteCount = 0;
        int offset = 0;

        if ((stream == null) || (buffer == null)) {
            throw new IOException("stream or buffer is null!!!");
        }
        final int dataSize = buffer.length;
        // Returns buffer.length once the buffer is full, or -1 if the stream ends first, even
        // after partial reads. For example, a 10-byte buffer and a 4-byte stream read 4 bytes,
        // then get -1, and return -1.
        while ((offset < dataSize) && (byteCount >= 0)) {
            byteCount = stream.read(buffer, offset, dataSize - offset);
            if (byteCount >= 0) {
                offset = offset + byteCount;
            } else {
                offset = -1;
            }
        }
        return offset;
    }

    public static String buildBaseUrl(String host) {
        String baseUrl = "";
        if (host != null) {
            host = host.toLowerCase();
            String[] tmp = host.split("\\.", 2);
            if (tmp.length == 2) {
                baseUrl = "http://" + tmp[1].replace("/", "");
            }
        }
        return baseUrl;
    }

    public static Map<String, Object> parseQuery(String path) {
        Map<String, Object> query = new LinkedHashMap<String, Object>();
        int index = path.indexOf("?");
        String q = "";
        if (index >= 0) {
            q = path.substring(index + 1);
        }
        // A path without "?" still yields one entry, "" → "". "a=1&b" gives {a=1, b=}. A repeated
        // key keeps its first position but takes the last value. A part such as "=x" has its "="
        // at index 0 and is stored whole as a key.
        String[] queryArray = q.split("&");
        for (String q1 : queryArray) {
            index = q1.indexOf("=");
            String key = (index > 0) ? q1.substring(0, index) : q1;
            String value = (index > 0 && q1.length() > (index + 1)) ? q1.substring(index + 1) : "";
            query.put(key, value);
        }
        return query;
    }

}
