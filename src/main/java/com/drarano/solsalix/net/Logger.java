/*
 * Writes class- and method-tagged log lines with a timestamp to DebugLog, gated by logLevel:
 * errors when it is above 0, messages when it is at least 4, so the default 4 lets both through.
 * Every method is synchronized on the class, so lines from different threads don't interleave.
 */
package com.drarano.solsalix.net;

import com.drarano.solsalix.tunnel.TunnelListener;

import java.util.Calendar;

public final class Logger {
	public static TunnelListener logTarget = null;
	public static int logLevel = 4;

	private static synchronized void writeLine(String log) {
		// The prefix is the year, month, day and 24-hour time in brackets, followed by a space.
		String timeStamp = String.format("[%1$tY-%1$tm-%1$td %1$tT] ",
				Calendar.getInstance());
		DebugLog.log(timeStamp + log);
	}

	public static synchronized void logError(String className,
			String methodName, Exception e) {
		if (0 < logLevel) {
			writeLine("[" + className + "][" + methodName + "] Error="
					+ e.getMessage() + ", "
					+ e.getStackTrace()[0].getLineNumber() + ":"
					+ e.getStackTrace()[0].getMethodName());
		}
	}

	public static synchronized void logMessage(String className,
			String methodName, String log) {
		if (4 <= logLevel) {
			writeLine("[" + className + "][" + methodName + "]" + log);
		}
	}
}
