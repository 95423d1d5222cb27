package com.drarano.app;

import android.util.Log;

public final class DebugLog {

	/**
	 * When true, every method skips the stack inspection.
	 */
	private static boolean disabled = false;

	public static void logDebug(String message) {
		if (!disabled) {
			Throwable throwable = new Throwable();
			// Index 0 is this method, so index 1 is its caller.
			StackTraceElement ste = throwable.getStackTrace()[1];
			// The file name up to its first dot becomes the log tag, e.g. "Player.java" gives
			// "Player". This throws if the frame has no file name.
			String className = ste.getFileName().split("\\.")[0];
            String format = String.format("[%s][%d]%s",
                    ste.getMethodName(),
                    ste.getLineNumber(),
                    message);
            
			Log.d(className, format);
		}
	}

	/**
	 * Returns "" when disabled.
	 */
	public static String formatMessage(String message) {
		String format = "";
		if (!disabled) {
			Throwable throwable = new Throwable();
			StackTraceElement ste = throwable.getStackTrace()[1];
			String[] splits = ste.getFileName().split("\\.");
			format = String.format("[%s][%d]%s",
                    ste.getMethodName(),
                    ste.getLineNumber(),
                    message);

		}
		return format;
	}

	public static void buildMessage(String message) {
		if (!disabled) {
			Throwable throwable = new Throwable();
			StackTraceElement ste = throwable.getStackTrace()[1];
			String[] splits = ste.getFileName().split("\\.");
			String format = String.format("[%s][%d]%s",
					ste.getMethodName(),
							ste.getLineNumber(),
							message);

		}
		
	}

	public static void logError(String message) {
		if (!disabled) {

			Throwable throwable = new Throwable();
			StackTraceElement ste = throwable.getStackTrace()[1];
			String className = ste.getFileName().split("\\.")[0];
            String format = String.format("[%s][%d]%s",
                    ste.getMethodName(),
                    ste.getLineNumber(),
                    message);
            
			Log.e(className, format);
		}
	}

	public static void logException(Throwable e) {
		if (!disabled) {
			Throwable throwable = new Throwable();
			StackTraceElement ste = throwable.getStackTrace()[1];
			String className = ste.getFileName().split("\\.")[0];
			Log.e(className, String.format("[%s][%d]%s", ste.getMethodName(), ste.getLineNumber(), e), e);
		}
	}
}
