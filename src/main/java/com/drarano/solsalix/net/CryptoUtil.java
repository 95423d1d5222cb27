/*
 * Static byte helpers that fill a buffer from a stream, XOR a password's bytes with an RC4
 * keystream built from a fixed key string, and produce a lowercase hex MD5 of a UTF-8 string. The
 * methods share no state and can be called in any order.
 */
package com.drarano.solsalix.net;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public final class CryptoUtil {
    /**
     * Loops because one read may return fewer bytes than asked. Returns buffer.length once the
     * buffer is full, or -1 as soon as the stream ends first, even if some bytes were already
     * stored. A zero-length buffer returns 0 without reading.
     */
    public static int readFully(InputStream stream, byte[] buffer) throws IOException {
        int offset = 0;

        if (stream == null || buffer == null) {
            throw new IOException("stream or buffer is null!!!");
        }

        int length = buffer.length;

        while (offset < length) {
            int bytesRead = stream.read(buffer, offset + 0, length - offset);
            if (bytesRead < 0) {
                offset = -1;
                break;
            }

            offset += bytesRead;
        }

        return offset;
    }

    /**
     * Maps a signed byte to 0..255, e.g. -1 gives 255 % 256 = 255 and 5 gives 261 % 256 = 5.
     */
    private static int toUnsigned(byte b) {
        return (b + 256) % 256;
    }

    /**
     * Returns null for null or empty input, otherwise the default-charset bytes of the password
     * XORed in place with an RC4 keystream keyed by the fixed string below.
     */
    public static byte[] rc4Transform(String password) {
        if ((password == null) || (password.length() == 0)) {
            return null;
        }

        byte[] data = password.getBytes();
        byte[] key = "www.vendor.example".getBytes();
        byte[] sbox = new byte[257];
        byte[] kbox = new byte[257];

        for (int i = 0; i < 256; ++i) {
            int value = i % 256;
            sbox[i] = (byte) value;
        }

        int keybox_idx = 0;
        // Repeats the key cyclically until all 256 key-box entries are filled.
        for (int i = 0; i < 256; ++i) {
            if (keybox_idx == key.length) {
                keybox_idx = 0;
            }

            kbox[i] = key[keybox_idx];
            ++keybox_idx;
        }

        // RC4 key scheduling: permutes sbox using the repeated key.
        int x = 0;
        for (int i = 0; i < 256; ++i) {
            x = (x + toUnsigned(sbox[i]) + toUnsigned(kbox[i])) % 256;

            byte temp = sbox[i];
            sbox[i] = sbox[x];
            sbox[x] = temp;
        }

        // RC4 output stage: one keystream byte per character index, XORed into data.
        int i = 0;
        int j = 0;
        for (int k = 0; k < password.length(); ++k) {
            i = (i + 1) % 256;
            j = (j + toUnsigned(sbox[i])) % 256;

            byte temp = sbox[i];
            sbox[i] = sbox[j];
            sbox[j] = temp;

            int t = (toUnsigned(sbox[i]) + toUnsigned(sbox[j])) % 256;
            int w = sbox[t];
            data[k] = (byte) (w ^ data[k]);
        }

        return data;
    }

    /**
     * Returns 32 lowercase hex digits, or null when hashing fails or message is null, since the
     * NullPointerException is caught with the rest.
     */
    public static String md5Hex(String message) {
        String digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] b = md.digest(message.getBytes("UTF-8"));

            if (b != null) {
                StringBuilder sb = new StringBuilder();
                for (byte tmp : b) {
                    // %02x on a Byte prints its unsigned value, so -1 becomes ff and 10 becomes
                    // 0a.
                    sb.append(String.format("%02x" + "", tmp));
                }
                digest = sb.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return digest;
    }
}
