/*
 * When enabled, logs text through ConsoleLog, tagged with the calling file's base name, method and
 * line number taken from the stack trace.
 */
package com.drarano.solsalix.net;

public final class DebugLog {
	private static boolean enabled = false;
	
	public static void log(String text) {
		if (!DebugLog.enabled) {
			return;
		}
		
		StackTraceElement info = new Throwable().getStackTrace()[1];
		ConsoleLog.print(info.getFileName().split("\\.")[0], String.format("[%s][%d]%s", info.getMethodName(), info.getLineNumber(), text));
	}	
}
