package com.drarano.net;

import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class HmacSigner {

	/** HMAC of data under key with the given algorithm (e.g. "HmacMD5"), as upper-case hex. */
	public static String sign(String data, String key, String algorithm) throws Exception {
		Mac mac = Mac.getInstance(algorithm);
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), algorithm));
		StringBuilder sb = new StringBuilder();
		for (byte b : mac.doFinal(data.getBytes("UTF-8"))) {
			sb.append(String.format(Locale.US, "%02X", b & 0xff));
		}
		return sb.toString();
	}
}
