package com.drarano.solsalix.net;

/**
 * Step the relay connect has reached (0 when done); written by RelayTunnelSession.
 */
public final class WebMsg {
	public static int step;
}
