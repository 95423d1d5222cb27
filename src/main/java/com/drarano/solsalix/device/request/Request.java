/*
 * Holds a device command's fields and flattens them into a parameter map, where toMap adds each id
 * or token only when non-null.
 */
package com.drarano.solsalix.device.request;

import java.util.HashMap;

public final class Request {
	public String command, clientId, deviceId, deviceToken;
	public int timestamp;
	public HashMap<String, Object> params;
	public HashMap<String, Object> extras;

	public Request(String command, String clientId) throws NullPointerException {
		this.command = command;
		this.clientId = clientId;
		extras = new HashMap<String, Object>();
	}

	public Request(String command, String clientId, String supplement)
			throws NullPointerException {
		this.command = command;
		this.clientId = clientId;
		this.deviceId = null;
		// The third argument is stored as deviceToken, and deviceId stays null.
		this.deviceToken = supplement;
		extras = new HashMap<String, Object>();
	}

	public Request(String command, String clientId, String deviceId,
			String deviceToken, int timestamp) throws NullPointerException {
		this.command = command;
		this.clientId = clientId;
		this.deviceId = deviceId;
		this.deviceToken = deviceToken;
		this.timestamp = timestamp;
		extras = new HashMap<String, Object>();
	}

	/**
	 * Builds a fresh map on each call and keeps it in params, replacing any earlier one; extras
	 * are not copied in.
	 */
	public final HashMap<String, Object> toMap() {
		params = new HashMap<String, Object>();
		params.put("command", command);

		if (clientId != null) {
			params.put("client_id", clientId);
		}

		if (deviceId != null) {
			params.put("device_id", deviceId);
		}
		if (deviceToken != null) {
			params.put("device_token", deviceToken);
		}
		// Included whenever not negative; the first two constructors leave it 0, so their maps
		// carry timestamp 0.
		if (timestamp >= 0) {
			params.put("timestamp", timestamp);
		}
		return params;
	}

}
