package com.drarano.framework.openapi;

import java.security.MessageDigest;

public final class SignUtil {

	/** SHA-256 of the UTF-8 text (BLE unlock response). */
	public static byte[] digest(String text) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The decimal number in text, or 0 when it is null or not a number (stored firmware counters). */
	public static int toInt(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** The decimal number in text, or 0 when it is null or not a number. */
	public static long toLong(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
