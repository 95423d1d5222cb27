/*
 * Hashes a string's UTF-8 bytes with SHA-1 and returns the 20-byte digest as 40 lowercase hex
 * characters, or null if any step throws.
 */
package com.drarano.solsalix.crypto;

import java.security.MessageDigest;

public final class Sha1Util {
	public static String sha1Hex(String toHash) {
		MessageDigest md;
		String hex = null;
		try {
			md = MessageDigest.getInstance("SHA-1");
			md.reset();
			byte[] buffer = toHash.getBytes("UTF-8");
			md.update(buffer);
			byte[] digest = md.digest();

			StringBuffer hexStr = new StringBuffer();

			for (int i = 0; i < digest.length; i++) {
				// %02x pads each byte to two digits and prints a negative byte as its unsigned
				// value, so 0x0a gives 0a and -1 gives ff.
				hexStr.append(String.format("%02x", digest[i]));
			}
			hex = hexStr.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hex;
	}
}
