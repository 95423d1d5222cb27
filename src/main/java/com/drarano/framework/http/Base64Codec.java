/*
 * Encodes a string as Base64 with a configurable 64-character alphabet and pad character, treating
 * each char as one byte by keeping only its low eight bits. The constructor falls back to the
 * standard alphabet and '=' when given null or an alphabet of another length. It then builds
 * decodeTable from whichever alphabet it kept.
 */
package com.drarano.framework.http;

import java.util.HashMap;

public final class Base64Codec {
	private String alphabet = null;
	public char padChar;
	public HashMap<Character, Integer> decodeTable = null;

	public Base64Codec(String alphabet, char padChar) {
		if ((alphabet == null)
				|| (alphabet.length() != "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
						.length()))
		{
			this.alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
			this.padChar = '=';
		} else {
			this.alphabet = alphabet;
			this.padChar = padChar;
		}
		this.decodeTable = new HashMap();
		// A character that appears twice in the alphabet keeps the index of its last occurrence.
		for (int i = 0; i < this.alphabet.length(); i++) {
			this.decodeTable.put(Character.valueOf(this.alphabet.charAt(i)), Integer.valueOf(i));
		}
		// The pad character is mapped to 0, the same value as the alphabet's first character.
		this.decodeTable.put(Character.valueOf(this.padChar), Integer.valueOf(0));
	}

	public Base64Codec() {
		this(null, '=');
	}

	public final String encode(String text) {
		// Worked example: "ab" gives padCount 1, so one zero char is appended and "ab\0" encodes
		// to four characters. The last of these is then replaced by the pad character.
		int padCount = 3 - text.length() % 3;
		if (padCount == 3) {
			padCount = 0;
		}
		byte[] bytes = new byte[3];
		char[] chars = new char[4];
		for (int k = 0; k < padCount; k++) {
			text = text + (char) (byte) 0;
		}
		String encoded = "";
		for (int k = 0; k < text.length(); k += 3) {
			bytes[0] = (byte) text.charAt(k);
			bytes[1] = (byte) text.charAt(k + 1);
			bytes[2] = (byte) text.charAt(k + 2);
			chars[0] = this.alphabet.charAt((bytes[0] >> 2 & 0x3F));
			chars[1] = this.alphabet
					.charAt((bytes[0] & 0x3) << 4 | (bytes[1] >> 4 & 0xF));
			chars[2] = this.alphabet
					.charAt((bytes[1] & 0xF) << 2 | (bytes[2] >> 6 & 0x3));
			chars[3] = this.alphabet.charAt(bytes[2] & 0x3F);
			encoded = encoded + chars[0] + chars[1] + chars[2] + chars[3];
		}
		String result = encoded.substring(0, encoded.length() - padCount);
		for (int m = 0; m < padCount; m++) {
			result = result + this.padChar;
		}
		return result;
	}
}
