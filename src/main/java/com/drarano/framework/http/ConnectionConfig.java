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

	public static void copyFrom(ConnectionConfig paramConnectionConfig1,
			ConnectionConfig paramConnectionConfig2) {
		if ((paramConnectionConfig1 == null) || (paramConnectionConfig2 == null)) {
			return;
		}
		paramConnectionConfig1.host = paramConnectionConfig2.host;
		paramConnectionConfig1.port = paramConnectionConfig2.port;
		paramConnectionConfig1.sslPort = paramConnectionConfig2.sslPort;
		paramConnectionConfig1.username = paramConnectionConfig2.username;
		paramConnectionConfig1.password = paramConnectionConfig2.password;
		paramConnectionConfig1.mode = paramConnectionConfig2.mode;
		paramConnectionConfig1.token = paramConnectionConfig2.token;
		paramConnectionConfig1.path = paramConnectionConfig2.path;
		paramConnectionConfig1.domain = paramConnectionConfig2.domain;
		paramConnectionConfig1.timeout = paramConnectionConfig2.timeout;
	}

	public static final class ProtocolMode {
		public static final int HTTPS = 1;
		public static final int HTTP = 2;
		public static final int SECURE_ONLY = 3;
		public static final int PLAIN_ONLY = 4;
		public static final int AUTO = 5;
		private static final int[] allModes = { HTTPS, HTTP, SECURE_ONLY, PLAIN_ONLY, AUTO };
	}
}
