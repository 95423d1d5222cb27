/*
 * Holds the connection settings HttpClient uses and turns them into a base URL for relative
 * request paths. buildUrl asks usesHttps which scheme to use, then appends the host and, unless it
 * is 0, the matching port. HttpClient passes its sslEnabled flag as the boolean, which changes the
 * outcome only in the SECURE_ONLY and PLAIN_ONLY modes. copyFrom transfers all fields between two
 * instances.
 */
package com.drarano.framework.http;

public final class ConnectionConfig {
	public String host = "127.0.0.1";
	public int port = 80;
	public int sslPort = 443;
	public int mode = ProtocolMode.HTTP;
	public String username = "admin";
	public String password = "";
	public String token = "";
	public String path = "";
	public String domain = "";
	public int timeout = 30000;

	public final String buildUrl(boolean paramBoolean) {
		if (this.usesHttps(paramBoolean)) {
			if (this.sslPort != 0) {
				return ("https://" + this.host + ":" + this.sslPort);
			} else {
				return ("https://" + this.host);
			}
		}
		if (this.port != 0) {
			return ("http://" + this.host + ":" + this.port);
		} else {
			return ("http://" + this.host);
		}
	}

	/**
	 * HTTPS, AUTO and any unlisted mode value pick https, and HTTP picks http. SECURE_ONLY picks
	 * https only when the flag is false, and PLAIN_ONLY only when it is true, so flipping the flag
	 * swaps the scheme in those two modes.
	 */
	public final boolean usesHttps(boolean paramBoolean) {
		if (this.mode == ProtocolMode.HTTPS) {
			return true;
		}
		if (this.mode == ProtocolMode.HTTP) {
			return false;
		}
		if ((this.mode == ProtocolMode.SECURE_ONLY) && (!paramBoolean)) {
			return true;
		}
		if ((this.mode == ProtocolMode.SECURE_ONLY) && (paramBoolean)) {
			return false;
		}
		if ((this.mode == ProtocolMode.PLAIN_ONLY) && (!paramBoolean)) {
			return false;
		}
		return true;
	}

	/**
	 * Copies every field, credentials included; a null on either side leaves target untouched.
	 */
	public static void copyFrom(ConnectionConfig target,
			ConnectionConfig source) {
		if ((target == null) || (source == null)) {
			return;
		}
		target.host = source.host;
		target.port = source.port;
		target.sslPort = source.sslPort;
		target.username = source.username;
		target.password = source.password;
		target.mode = source.mode;
		target.token = source.token;
		target.path = source.path;
		target.domain = source.domain;
		target.timeout = source.timeout;
	}

	/**
	 * Plain int constants for ConnectionConfig.mode rather than an enum, so any int can be stored
	 * there.
	 */
	public static final class ProtocolMode {
		public static final int HTTPS = 1;
		public static final int HTTP = 2;
		public static final int SECURE_ONLY = 3;
		public static final int PLAIN_ONLY = 4;
		public static final int AUTO = 5;
		private static final int[] allModes = { HTTPS, HTTP, SECURE_ONLY, PLAIN_ONLY, AUTO };
	}
}
