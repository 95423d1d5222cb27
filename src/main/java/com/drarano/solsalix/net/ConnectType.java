package com.drarano.solsalix.net;

public enum ConnectType {
	/**
	 * Direct connect by local IP.
	 */
	LocalConnect,
	/**
	 * Direct connect by remote IP.
	 */
	RemoteConnect,
	/**
	 * Connect to legacy device using 2047 and/or 2048 port
	 */
	Legacy20472048,
	/**
	 * Connect by http tunnel.
	 */
	HttpTunnel,
	/**
	 * Connect to legacy device using 44380 port
	 */
	Legacy44380,

}
