package com.drarano.framework.net.http;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the Base64 text of a compressed device payload (zip archive, gzip or zlib) into a UTF-8 string.
 */
public final class ZipUtils {

    public static String unzip(String base64Data) throws IOException {
        byte[] data = Base64.decode(base64Data, Base64.DEFAULT);
        InputStream in;
        if (data.length > 1 && data[0] == 'P' && data[1] == 'K') {
            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data));
            zip.getNextEntry();
            in = zip;
        } else if (data.length > 1 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b) {
            in = new GZIPInputStream(new ByteArrayInputStream(data));
        } else {
            in = new InflaterInputStream(new ByteArrayInputStream(data));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        try {
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }
}
