/*
 * Holds two process-wide port numbers, each 0 until some code assigns it.
 */
package com.drarano.solsalix.net;

public final class Config {
	public static int port;

	public static int sslPort;

}
