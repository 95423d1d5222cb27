package com.drarano.app;

import com.drarano.net.Payload;
import com.drarano.router.hnap.data.Device;

/**
 * Static values of the one HNAP session: login keys, cookie and the router's address.
 * The challenge login hands the Challenge to setChallenge and the PublicKey to setPublicKey;
 * getChallenge gives back the Challenge and getPublicKey the PublicKey, the way the key
 * derivation in HnapClient2.login reads them.
 */
public final class AppSession {
	private static String token = "";
	private static String cookie = "";
	private static String challenge = "";
	private static String publicKey = "";
	private static String secondaryKey;
	private static String loginPassword = "";
	private static String ip = "";
	private static Payload payload;
	private static Device device;

	/** True once a challenge login has made the secondary key that signs HNAP_AUTH. */
	public static boolean isEnabled() {
		return secondaryKey != null;
	}

	public static String getToken() {
		return token;
	}

	public static void setToken(String value) {
		token = value;
	}

	public static String getCookie() {
		return cookie;
	}

	public static void setCookie(String value) {
		cookie = value;
	}

	public static void setChallenge(String value) {
		challenge = value;
	}

	public static String getChallenge() {
		return challenge;
	}

	public static void setPublicKey(String value) {
		publicKey = value;
	}

	public static String getPublicKey() {
		return publicKey;
	}

	public static String getSecondaryKey() {
		return secondaryKey;
	}

	public static void setSecondaryKey(String value) {
		secondaryKey = value;
	}

	public static String getLoginPassword() {
		return loginPassword;
	}

	public static void setLoginPassword(String value) {
		loginPassword = value;
	}

	public static void setIp(String value) {
		ip = value;
	}

	public static Payload getPayload() {
		return payload;
	}

	public static void setPayload(Payload value) {
		payload = value;
	}

	public static synchronized Device getDevice() {
		if (device == null) {
			device = new Device();
		}
		return device;
	}
}
