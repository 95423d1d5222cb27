package com.drarano.solsalix.net;

import com.drarano.solsalix.config.ServerConfig;
import com.drarano.solsalix.exception.AuthFailedException;
import com.drarano.solsalix.exception.NetworkException;
import com.drarano.solsalix.exception.ProtocolException2;
import com.drarano.solsalix.exception.ReadException;
import com.drarano.solsalix.exception.TimeoutException;

import java.net.HttpURLConnection;

/**
 * Tunnel setup: asks the tunnel-setup server, the host in ServerConfig.region (the one that also
 * takes the key release, tssmc.php), for the device's service ports and its relay keys.
 * The reply holds lines "protocol=N", "ports=lanHttp,lanHttps,wanHttp,wanHttps",
 * "tunnel=p0,p1,relayHost,tunnelId,bridgeKey[,controlPort,dataPort[,streamPort]]",
 * or "error=FULL|NOT_READY|MAX_USERS|NOT_SENT".
 */
public final class TunnelParams {
	private static final String TAG = "TunnelParams";

	private static String query(ServerConfig cfg, String extra) {
		if (cfg == null || cfg.region == null || cfg.region.isEmpty()) {
			return null;
		}
		final HttpClient httpClient = new HttpClient();
		final HttpURLConnection conn = httpClient.open("http://" + cfg.region + "/tsa.php?did=" + cfg.deviceId + extra, 10000, 10000);
		try {
			final String body = httpClient.fetchString();
			return conn.getResponseCode() == 200 ? body : null;
		} catch (Exception e) {
			ConsoleLog.print(TAG, "tunnel setup failed: " + e);
			return null;
		} finally {
			conn.disconnect();
		}
	}

	private static String value(String body, String key) {
		for (String line : body.split("\n")) {
			if (line.startsWith(key + "=")) {
				return line.substring(key.length() + 1).trim();
			}
		}
		return null;
	}

	// Fills the device's protocol flags and service ports before the tunnel threads start.
	public static void prepare(ServerConfig cfg) {
		final String body = query(cfg, "");
		if (body == null) {
			return;
		}
		final String protocol = value(body, "protocol");
		if (protocol != null) {
			cfg.protocol = Integer.parseInt(protocol);
		}
		final String ports = value(body, "ports");
		if (ports != null) {
			cfg.ports = ports.split(",");
		}
	}

	// Returns {p0, p1, relay host, tunnel id, bridge key[, control port, data port[, stream port]]}.
	public static String[] fetch(ServerConfig cfg) throws ReadException, AuthFailedException, ProtocolException2, NetworkException,
			TimeoutException {
		final String body = query(cfg, "");
		if (body == null) {
			throw new TimeoutException("no answer from tunnel setup");
		}
		final String error = value(body, "error");
		if ("FULL".equals(error)) {
			throw new ReadException(error);
		} else if ("NOT_READY".equals(error)) {
			throw new AuthFailedException();
		} else if ("MAX_USERS".equals(error)) {
			throw new ProtocolException2();
		} else if (error != null) {
			throw new NetworkException(error);
		}
		final String tunnel = value(body, "tunnel");
		return tunnel != null ? tunnel.split(",") : null;
	}

	// Keeps the bridge key of a running relay tunnel leased at the setup server.
	public static void refresh(Request request) {
		if (request != null) {
			query(request.response, "&bid=" + request.bridgeId);
		}
	}
}
