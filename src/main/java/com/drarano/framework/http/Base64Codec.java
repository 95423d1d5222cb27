package com.drarano.framework.http;

import java.util.HashMap;

public final class Base64Codec {
	private String alphabet = null;
	public char padChar;
	public HashMap<Character, Integer> decodeTable = null;

	public Base64Codec(String paramString, char paramChar) {
		if ((paramString == null)
				|| (paramString.length() != "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
						.length()))
		{
			this.alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
			this.padChar = '=';
		} else {
			this.alphabet = paramString;
			this.padChar = paramChar;
		}
		this.decodeTable = new HashMap();
		for (int i = 0; i < this.alphabet.length(); i++) {
			int j = this.alphabet.charAt(i);
			this.decodeTable.put(Character.valueOf((char) j), Integer.valueOf(i));
		}
		this.decodeTable.put(Character.valueOf(this.padChar), Integer.valueOf(0));
	}

	public Base64Codec() {
		this(null, '=');
	}

	public final String encode(String paramString) {
		int i = paramString.length();
		int j = 3 - i % 3;
		if (j == 3) {
			j = 0;
		}
		byte[] arrayOfByte = new byte[3];
		char[] arrayOfChar = new char[4];
		for (int k = 0; k < j; k++) {
			paramString = paramString + (char) (byte) 0;
		}
		String str1 = "";
		for (int k = 0; k < paramString.length(); k += 3) {
			arrayOfByte[0] = (byte) paramString.charAt(k);
			arrayOfByte[1] = (byte) paramString.charAt(k + 1);
			arrayOfByte[2] = (byte) paramString.charAt(k + 2);
			arrayOfChar[0] = this.alphabet.charAt((arrayOfByte[0] >> 2 & 0x3F));
			arrayOfChar[1] = this.alphabet
					.charAt((arrayOfByte[0] & 0x3) << 4 | (arrayOfByte[1] >> 4 & 0xF));
			arrayOfChar[2] = this.alphabet
					.charAt((arrayOfByte[1] & 0xF) << 2 | (arrayOfByte[2] >> 6 & 0x3));
			arrayOfChar[3] = this.alphabet.charAt(arrayOfByte[2] & 0x3F);
			str1 = str1 + arrayOfChar[0] + arrayOfChar[1] + arrayOfChar[2] + arrayOfChar[3];
		}
		String str2 = str1.substring(0, str1.length() - j);
		for (int m = 0; m < j; m++) {
			str2 = str2 + this.padChar;
		}
		return (str2);
	}
}
