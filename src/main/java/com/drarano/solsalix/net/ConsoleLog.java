/*
 * Prints a message to standard output in the form "[tag] message".
 */
package com.drarano.solsalix.net;

public final class ConsoleLog {
	public static void print(String tag, String message) {
		System.out.println(String.format("[%s] %s", tag, message));
	}
}
