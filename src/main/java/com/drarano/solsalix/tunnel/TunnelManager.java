/*
 * Pairs relay tunnels from a TunnelRegistry with proxy servers from a ProxyServerPool, keyed by a
 * device or bridge id. The calls depend on order: checkHealth stamps startTime and may set
 * healthStatus, then allocTunnel copies healthStatus into the request and gives the tunnel
 * whatever remains of a 70000 ms budget since that stamp. allocTunnel reuses an idle tunnel or
 * adds a new one, connects it and starts its threads and the proxy. closeProxy removes one id's
 * proxy and tunnels, and closeAll closes every entry.
 */
package com.drarano.solsalix.tunnel;

import com.drarano.solsalix.config.ServerConfig;
import com.drarano.solsalix.net.Config;
import com.drarano.solsalix.net.DebugLog;
import com.drarano.solsalix.net.Logger;
import com.drarano.solsalix.net.Range;
import com.drarano.solsalix.net.Request;
import com.drarano.solsalix.proxy.ProxyServer;
import com.drarano.solsalix.proxy.ProxyServerPool;
import com.drarano.solsalix.tunnel2.RelayTunnelSession;
import com.drarano.solsalix.tunnel2.RelayTunnel;
import com.drarano.solsalix.tunnel2.TunnelRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The class manages tunnel with proxy components. It will manage the basic
 * operations on tunnel and proxy, for example reusing idle tunnels, and
 * the service life of proxy.
 * 
 */
public final class TunnelManager {

	private static int STATE_CLOSED = 1;
	private static int STATE_OPEN = 2;
	private static int timeoutMillis = 70000;

	/**
	 * Static, so the open or closed state is shared by all instances; allocTunnel sets it to open
	 * and closeAll sets it to closed.
	 */
	private static int state = STATE_CLOSED;
	private long startTime;
	private int healthStatus;
	public TunnelRegistry relayPool = null;
	public ProxyServerPool proxies = null;
	private List<Request> pendingRequests = null;

	public TunnelManager() {
		this.relayPool = new TunnelRegistry();
		this.proxies = new ProxyServerPool();
		this.pendingRequests = Collections
				.synchronizedList(new ArrayList<Request>(10));
	}

	public final int checkHealth(String requestedUrl, Range range) {

		int rc = 0;
		this.startTime = System.currentTimeMillis();

		// The body runs once, since count only takes the value 1. Any nonzero result becomes -11,
		// so the method returns either 0 or -11.
		for (int count = 1; count <= 1; count++) {
			rc = RelayTunnelSession.checkRelayHealth(requestedUrl, range.start);
			if (rc == 0)
				break;
			Logger.logMessage(relayPool.getClass().getName(), "serverHealth",
					"Relay Server Fail in try [" + count + "]");
			// -11 marks a failed relay server
			rc = -11;
		}

		int retVal = 0;
		if (rc != 0) {
			if (rc != 0)
				retVal = rc;
			else
				retVal = -1;
		} else {
			retVal = 0;
		}

		Logger.logMessage(getClass().getName(), "tsa_input", "Healthy Check -> "
				+ retVal);

		if ((retVal == 0)
				|| (retVal == -11)
				|| (retVal == -10)) {
			// A failure is kept in healthStatus as -11, which allocTunnel copies into
			// request.timeout; a success leaves the field unchanged.
			if (retVal == -11) {
				healthStatus = -11;
				Logger.logMessage(getClass().getName(), "tsa_input",
						"Relay Tunnel Healthy Failed -> " + retVal);
			}

			return retVal;
		}

		Logger.logMessage(getClass().getName(), "tsa_input",
				"All Tunnel Healthy Failed -> " + retVal);
		return -1;
	}

	public final int allocTunnel(Request request, int iDbgFlag, ServerConfig server) {
		RelayTunnel tunnel = null;
		boolean bAllocTunnelSucc = false;
		int iIndex = 0;
		request.timeout = healthStatus;

		// Look for an idle tunnel to reuse, or the first free slot
		TunnelRegistry registry = relayPool;
		RelayTunnel candidate = null;
		// The scan does not stop at a match: it runs to the first null entry or the end of the
		// list. The last idle tunnel seen is used, and every idle one passed has its counters
		// zeroed.
		for (; iIndex < registry.tunnels.size(); iIndex++) {
			if (registry.tunnels.get(iIndex) != null
					&& registry.tunnels.get(iIndex).status == 0) {
				Logger.logMessage(registry.getClass().getName(), "allocTunnel",
						"Reuse Tunnel [" + iIndex + "]");
				candidate = registry.tunnels.get(iIndex);
				candidate.sentBytes = 0L;
				candidate.recvBytes = 0L;
				candidate.sentCount = 0L;
				candidate.recvCount = 0L;
				bAllocTunnelSucc = true;
			} else if (registry.tunnels.get(iIndex) == null) {
				break;
			}
		}

		// With no idle tunnel, iIndex ends at the first null slot or at the list size. Nine busy
		// tunnels give 9, which leaves tunnel null and the result -1. Four busy tunnels mean a new
		// one is inserted at index 4.
		if (bAllocTunnelSucc == false && iIndex == 9) {
			DebugLog.log("Had reached the max tunnel number! So return alloc failed!");
		} else {
			if (bAllocTunnelSucc == false) {
				candidate = new RelayTunnel(request);
				registry.tunnels.add(iIndex, candidate);
			}
			tunnel = candidate;
		}
		ProxyServer proxy = proxies.allocServer(tunnel, server);

		Config.port = 0; // Reset to 0

		int rc = 0;

		if ((tunnel == null) || (proxy == null)) {
			rc = -1;
		} else {
			// Remaining budget: if checkHealth ran 2500 ms ago, this is 70000 - 2500 = 67500.
			tunnel.startTime = timeoutMillis
					- (System.currentTimeMillis() - startTime);

			rc = tunnel.connect();

			if (rc == 0) {
				pendingRequests.add(request);
				// Bit 1024 of the debug flag marks the tunnel as running before its threads start.
				if ((iDbgFlag & 1024) != 0) {
					tunnel.running = true;
				}

				System.setProperty("java.net.preferIPv6Addresses", "false");

				tunnel.recvThread = tunnel.new RecvThread(tunnel.channel);
				tunnel.sendThread = tunnel.new SendThread(tunnel.channel);

				tunnel.recvThread.start();
				tunnel.sendThread.start();
				proxy.running = true;
				proxy.port = 1;
				proxy.start();

				state = STATE_OPEN;
			} else {
				// A failed connect tears down whatever is registered under the request's bridge
				// id, and the tunnel's nonzero code is returned.
				closeProxy(request.bridgeId);
			}
		}

		return rc;
	}

	/**
	 * Returns 0 when a proxy exists for the device and the camera mapping was added, and -1
	 * otherwise.
	 */
	public final int startProxy(String deviceId, int cameraId, int iDbgFlag) {
		int retValue = -1;
		ProxyServer proxy = proxies.findServer(deviceId);
		DebugLog.log("-------------Get the proxy server is " + proxy + "---------------");
		if (proxy != null) {
			proxy.addPortMapping(cameraId, true, iDbgFlag);
			retValue = 0;
		}
		return retValue;
	}

	/**
	 * Returns the proxy's port for the camera, or 0 when no proxy exists for the device.
	 */
	public final int queryProxy(String deviceId, int cameraID) {
		ProxyServer proxy = proxies.findServer(deviceId);
		int port = 0;
		if (proxy != null) {
			port = proxy.getMappedPort(cameraID);
		}
		return port;
	}

	public final int closeProxy(String deviceId) {
		int retValue = 0;
		// Null or empty ids are ignored, and the method returns 0 in every case.
		if (deviceId != null && !"".equals(deviceId)) {
			ProxyServerPool pool = proxies;
			ProxyServer serverToClose = pool.findServer(deviceId);

			if (serverToClose != null) {
				serverToClose.closeProxy();

				// Only the first server whose tunnel's bridge id matches is removed.
				for (int i = 0; i < pool.servers.size(); i++) {
					if (pool.servers.get(i).tunnel.config.bridgeId.equals(deviceId)) {
						pool.servers.remove(i);
						break;
					}
				}
			}

			TunnelRegistry registry = relayPool;
			RelayTunnel tunnelToClose = registry.findByUid(deviceId);

			if (tunnelToClose != null) {
				// A mode 0 tunnel is paused and any other is asked to close; close() follows in
				// both cases.
				if (tunnelToClose.mode == 0)
					tunnelToClose.notifyPause();
				else
					tunnelToClose.requestClose();
				tunnelToClose.close();

				// Walks backwards so removing an entry does not skip the one after it; every
				// matching tunnel is removed.
				for (int i = registry.tunnels.size() - 1; i >= 0; i--) {
					if (registry.tunnels.get(i) != null
							&& registry.tunnels.get(i).config.bridgeId.equals(deviceId)) {
						registry.tunnels.remove(i);
					}
				}
			}
		}
		return retValue;
	}

	/**
	 * Closes every tunnel and proxy but leaves them in the registry and pool, then marks the
	 * static state as closed and returns 0.
	 */
	public final int closeAll() {
		TunnelRegistry registry = relayPool;
		for (int i = 0; i < registry.tunnels.size(); i++) {
			if (registry.tunnels.get(i) != null) {
				RelayTunnel tunnel = registry.tunnels.get(i);
				if (tunnel.mode == 0)
					tunnel.notifyPause();
				else
					tunnel.requestClose();
				tunnel.close();
			}
		}

		ProxyServerPool pool = proxies;
		for (int i = 0; i < pool.servers.size(); i++) {
			if (pool.servers.get(i) != null) {
				pool.servers.get(i).closeProxy();
			}
		}

		Logger.logMessage(getClass().getName(), "proxyManager",
				"proxyManager_closed_complete");
		state = STATE_CLOSED;
		return 0;
	}

}
