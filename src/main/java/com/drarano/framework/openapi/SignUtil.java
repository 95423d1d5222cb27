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
}
