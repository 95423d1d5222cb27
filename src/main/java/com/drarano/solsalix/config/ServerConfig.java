/*
 * Mutable holder of one server's connection settings. Most fields are public and set directly, a
 * few private ones sit behind plain accessors, and getPorts fills missing port entries with
 * defaults when read.
 */
package com.drarano.solsalix.config;

import com.drarano.solsalix.net.Request;

public class ServerConfig {

	public int port;
	public boolean secure;
	private String host;
	private String url;
	private String token;
	public String region;
	private String password;
	public String displayName;
	public String[] ports;
	public String deviceId;
	private String serverName;
	public int channel;
	public int protocol;
	public String streamName;
	public int videoWidth;
	public int videoHeight;
	public int serviceType = 512;
	public int[] bitrates;
	public int[] streamIds;
	public int legacyPort;
	public int timeout;
	public int[] resolutions;
	public int[] qualities;
	public int mode;
	/**
	 * Starts with two null slots that callers fill in.
	 */
	public Request[] requests = new Request[2];
	public int sessionId;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getServerName() {
		return serverName;
	}

	public int getPort() {
		return port;
	}

	/**
	 * The argument is unboxed, so passing null throws NullPointerException.
	 */
	public final void setSecure(Boolean https) {
		this.secure = https;
	}
	
	/**
	 * Fills defaults in place and returns the same array. A null array becomes four slots, and
	 * each null or empty slot gets 80, 443, 80, 443 by position, e.g. {"8080", "", null, "9443"}
	 * becomes {"8080", "443", "80", "9443"}. An array shorter than four throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final String[] getPorts() {
		if (ports == null)
			ports = new String[4];

		if (ports[0] == null || ports[0].equals(""))
			ports[0] = "80";
		if (ports[1] == null || ports[1].equals(""))
			ports[1] = "443";
		if (ports[2] == null || ports[2].equals(""))
			ports[2] = "80";
		if (ports[3] == null || ports[3].equals(""))
			ports[3] = "443";

		return ports;
	}
}
