/*
 * Reads an app asset into a string and strips colons from a MAC-style string, upper-casing it. It
 * also derives an 8-character identifier by hashing the colon-regrouped value with SHA-256 and
 * then shifting its hex digits.
 */
package com.drarano.framework.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public final class DeviceUtil {
    public static String readAsset(String fileName, Context c) {
        String result = "";
        try {
            InputStream is = c.getAssets().open(fileName);
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
            while (true) {
                // Copies the asset one byte at a time until end of stream; toString then decodes
                // the bytes with the platform default charset.
                int read = is.read();
                if (read == -1) {
                    break;
                }
                baos.write(read);
            }
            result = baos.toString();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String normalizeMac(String mac) {
        // strip all colons and upper-case
        if (mac != null) {
            mac = mac.replaceAll(":", "").toUpperCase();
        }
        return mac;
    }
    
    public static String deriveHashId(String str) {
		String device = str.toUpperCase().replace(":", "");
		// Regroups the cleaned value into colon-separated pairs before hashing, so "a1b2c3"
		// becomes "A1:B2:C3".
		String formatted = device.substring(0, 2);
		int i = 2;
		while (true) {
			if (i >= device.length()) {
				break;
			}
			formatted += ":" + device.substring(i, i + 2);
			i += 2;
		}
		
		byte[] hash = null;
		
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update((formatted + "SALT_PLACEHOLDER").getBytes("UTF-8"));
			hash = digest.digest();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		final char[] hexArray = "0123456789ABCDEF".toCharArray();
	    char[] hexChars = new char[hash.length * 2];
	    for ( int j = 0; j < hash.length; j++ ) {
	        int v = hash[j] & 0xFF;
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
	    
	    // shift every hex digit by two
	    for (int j = 0; j < hash.length * 2; j++) {
	    	String s = String.valueOf(hexChars[j]);

	    	try {
		    	// Digits 0–9 gain two and keep the first hex character of the result, so 8 becomes
		    	// 'a' and 9 becomes 'b'. Letters fail to parse and move up two code points
		    	// instead, so 'A' becomes 'C' and 'F' becomes 'H'.
		    	hexChars[j] = (char) Integer.toHexString(Integer.parseInt(s) + 2).charAt(0);
	    	} catch (Exception e) {
	    		hexChars[j] += 2;
	    	}
	    }
	    
	    device = new String(hexChars);
	    device = device.toLowerCase();
	    
	    // The 32-byte hash gives 64 characters, and only the last eight are returned.
	    return (device.substring(device.length() - 8));
    }
}
