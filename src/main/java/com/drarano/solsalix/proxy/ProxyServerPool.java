package com.drarano.solsalix.proxy;

import com.drarano.solsalix.config.ServerConfig;
import com.drarano.solsalix.net.DebugLog;
import com.drarano.solsalix.tunnel2.RelayTunnel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * List of proxy servers, synchronized for single calls; a server whose port is 0 counts as free.
 */
public final class ProxyServerPool {
	public List<ProxyServer> servers = null;

	public ProxyServerPool() {
		servers = Collections.synchronizedList(new ArrayList<ProxyServer>(10));
	}

	/**
	 * A free server gets a new server inserted ahead of it. Otherwise one is appended unless the
	 * list already holds nine, in which case the result is the last server examined, or null when
	 * the list is empty.
	 */
	public final ProxyServer allocServer(RelayTunnel tunnel,	ServerConfig settings) {
		int serverIndex;
		ProxyServer proxyServer = null;
		boolean allocFlag = false;
		
		if (!servers.isEmpty()) {
			for (serverIndex = 0; serverIndex < servers.size(); serverIndex++) {
				proxyServer = servers.get(serverIndex);
				
				if (proxyServer != null && (proxyServer.port == 0)) {
					proxyServer = new ProxyServer(tunnel, settings);
					servers.add(serverIndex, proxyServer);
					allocFlag = true;
					break;
				}
			}
		} else {
			serverIndex = 0;
		}

		if (!allocFlag) {
			if (serverIndex == 9) {
				DebugLog
						.log("The alloc proxy server have reached max number, so current alloc failed!!!");
			} else {
				DebugLog.log("----------Alloc new fresh proxy server----------");
				proxyServer = new ProxyServer(tunnel, settings);
				servers.add(serverIndex, proxyServer);
			}
		}
		
		return proxyServer;
	}

	/**
	 * 按服务器名查找代理服务器
	 * @param svrName
	 * @return the proxy server, or null if none matches
	 */
	public final ProxyServer findServer(String svrName) {
		// Matches on the tunnel config's serverName; svrName must not be null.
		ProxyServer proxyServer = null;

		for (int i = 0; i < servers.size(); i++) {
			proxyServer = servers.get(i);
			if (proxyServer != null && proxyServer.tunnel != null
					&& proxyServer.tunnel.config != null
					&& svrName.equals(proxyServer.tunnel.config.bridgeId)) {
				break;
			} else {
				proxyServer = null;
			}
		}
		return proxyServer;
	}
}
