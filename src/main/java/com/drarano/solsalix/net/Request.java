/*
 * Data holder for one request: URL, credentials, timeout, range, body, cookie, referer and device
 * identifiers, with an attempt counter that incrementAttempts raises by one.
 */
package com.drarano.solsalix.net;

import com.drarano.solsalix.config.ServerConfig;

public final class Request {
	public ServerConfig response;
	public String user;
	public String password;
	public String url;
	public int timeout;
	public boolean secure = false;
	public Range range;
	public String body;
	public int attempts = 0;
	public String cookie = null;
	public String referer = null;
	public String token;
	public String deviceId;
	public String bridgeId;
	public String tsaParam0, tsaParam1, displayName, streamPort;
	
	private int s_maxRetries = 2;
	
	public void incrementAttempts() {
		attempts++;
	}
}
