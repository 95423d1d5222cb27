package com.drarano.solsalix.tunnel2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TunnelRegistry {
	public List<RelayTunnel> tunnels = null;

	public TunnelRegistry() {
		this.tunnels = Collections.synchronizedList(new ArrayList(10));
	}

	/**
	 * Returns the first tunnel whose config.url equals path, or null. The list is synchronized per
	 * call, not across this loop.
	 */
	public final RelayTunnel findByUid(String path) {
		for (int i = 0; i < this.tunnels.size(); i++) {
			RelayTunnel worker = this.tunnels.get(i);
			if (worker.config.bridgeId.equals(path)) {
				return worker;
			}
		}
		return null;
	}
}
