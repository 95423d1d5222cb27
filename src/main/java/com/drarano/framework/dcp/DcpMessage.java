/*
 * Turns device replies into a first token plus key=value parameters. decode base64-decodes the
 * text with a custom alphabet and pad character, drops everything up to the first comma, reshapes
 * list replies that use only commas, and then splits on ";". parse does the same split on plain
 * text. Every token after the first must contain "=", later duplicate keys overwrite earlier ones,
 * and getParam returns null for absent keys.
 */
package com.drarano.framework.dcp;

import android.util.Log;

import com.drarano.framework.http.Base64Codec;

import java.util.HashMap;
import java.util.StringTokenizer;

public final class DcpMessage {
	/**
	 * A 64-character alphabet with '$' as padding; the decode table comes from Base64Codec.
	 */
	static Base64Codec CODEC = new Base64Codec(
			"qazwersdfxcvbgtyhnmjklpoiu5647382910+/POIKLMJUYTGHNBVFREWSDCXZAQ",
			'$');

	String rawText;

	String payload;

	HashMap<String, String> params;

	private DcpMessage(String rawText) {
		this.rawText = null;
		this.payload = null;
		this.params = null;
		this.rawText = rawText;
		this.params = new HashMap();
	}

	/**
	 * Returns null for empty input, bad base64, decoded text without a comma, fewer than three ";"
	 * tokens, or any later token without "=".
	 */
	public static DcpMessage decode(String encoded) {
		String decoded = base64decode(encoded);
		DcpMessage message;
		if (encoded == null) {
			message = null;
		} else if (encoded.length() == 0) {
			message = null;
		} else if (decoded == null) {
			message = null;
		} else if (decoded.indexOf(",") < 0) {
			message = null;
		} else {
			String payload = decoded.substring(decoded.indexOf(",") + 1);
			// List replies without "&" separators are rewritten so the entries end up under "L"
			if ((payload.startsWith("4;")) && (!payload.contains("&"))
					&& (!payload.contains("R="))
					&& (payload.contains(","))) {
				// The first comma starts the list. After it, ";" separates fields and ","
				// separates entries, and these become "," and "&". For example, "4;A=1;B=2,3;4,5"
				// becomes "4;A=1;B=2;L=3,4&5", the form DeviceInfoHandler splits.
				String[] tmpStr = payload
						.replaceFirst(",", ";L=")
						.replaceAll(",", "&").split(";L=");
				String list = tmpStr[1].replaceAll(";", ",");
				payload = tmpStr[0] + ";L=" + list;
			}
			StringTokenizer tokenizer = new StringTokenizer(payload, ";");
			// The first token plus at least two parameters are needed, so "4;A=1" is rejected.
			if (tokenizer.countTokens() < 3) {
				message = null;
			} else {
				// The first token is kept as rawText and is not added as a parameter.
				message = new DcpMessage(
						tokenizer.nextToken());
				message.payload = payload;
				while (tokenizer.hasMoreTokens()) {
					String token = tokenizer.nextToken();
					if (token.indexOf("=") < 0) {
						return null;
					}
					message
							.putParam(token.substring(0,
									token.indexOf("=")),
									token.substring(
											token.indexOf("=") + 1,
											token.length()));
				}
			}
		}
		return message;

	}

	/**
	 * Same split as decode without base64. A token without "=" makes substring(0, -1) throw, and
	 * the caught exception gives null.
	 */
	public static DcpMessage parse(String text) {
		DcpMessage result = null;
		StringTokenizer tokenizer = new StringTokenizer(text, ";");
		if (tokenizer.countTokens() >= 3) {
			DcpMessage message = new DcpMessage(
					tokenizer.nextToken());
			message.payload = text;
			while (tokenizer.hasMoreTokens()) {
				try {
					String token = tokenizer.nextToken();
					message.putParam(token.substring(0,
							token.indexOf("=")), token.substring(
							token.indexOf("=") + 1, token.length()));
				} catch (IndexOutOfBoundsException e) {

					return result;
				}
			}
			result = message;

		}
		return result;

	}

	/**
	 * An empty input gives "", and a length that is not a multiple of 4 gives null. A pad at the
	 * second-to-last position counts as 2 and a pad only at the last as 1. A character missing
	 * from the table makes unboxing throw NullPointerException, which is caught and gives null.
	 */
	private static String base64decode(String encoded) {
		Base64Codec codec = CODEC;
		String decoded;
		if (encoded.length() == 0) {
			decoded = "";
		} else if (encoded.length() % 4 != 0) {
			Log.d("DCPController", "base64 decode error");
			decoded = null;
		} else if (encoded.length() < 2) {
			Log.d("DCPController", "base64 decode error");
			decoded = null;
		} else {
			int padCount;
			if (encoded.charAt(encoded.length() - 2) == codec.padChar) {
				padCount = 2;
			} else if (encoded.charAt(encoded.length() - 1) == codec.padChar) {
				padCount = 1;
			} else {
				padCount = 0;
			}

			byte[] bytes = new byte[encoded.length() / 4 * 3];
			byte[] sextets = new byte[4];
			byte[] triple = new byte[3];
			try {
			for (int k = 0; k < encoded.length(); k += 4) {
				sextets[0] = ((byte) codec.decodeTable
						.get(Character
								.valueOf(encoded.charAt(k)))
						.intValue());
				sextets[1] = ((byte) codec.decodeTable
						.get(Character
								.valueOf(encoded.charAt(k + 1)))
						.intValue());
				sextets[2] = ((byte) codec.decodeTable
						.get(Character
								.valueOf(encoded.charAt(k + 2)))
						.intValue());
				sextets[3] = ((byte) codec.decodeTable
						.get(Character
								.valueOf(encoded.charAt(k + 3)))
						.intValue());
				// Regroups four 6-bit values into three bytes as 6+2, 4+4 and 2+6 bits.
				triple[0] = ((byte) (sextets[0] << 2 | sextets[1] >> 4));
				triple[1] = ((byte) ((sextets[1] & 0xF) << 4 | sextets[2] >> 2));
				triple[2] = ((byte) ((sextets[2] & 0x3) << 6 | sextets[3]));
				bytes[k / 4 * 3] = triple[0];
				bytes[(k / 4 * 3 + 1)] = triple[1];
				bytes[(k / 4 * 3 + 2)] = triple[2];
			}
			} catch (NullPointerException e) {
				Log.d("DCPController", "base64 decode error");
				return null;
			}

			String text = new String(bytes);
			// Drops one character per pad from the end; 8 input characters with one pad give 6
			// bytes, trimmed to 5 characters.
			decoded = text.substring(0, text.length() - padCount);
		}
		return decoded;
	}

	private void putParam(String key, String value) {
		this.params.put(key, value);
	}

	public final String getParam(String key) {
		String value = null;
		if (this.params.containsKey(key)) {
			value = this.params.get(key);
		}
		return value;
	}
}
