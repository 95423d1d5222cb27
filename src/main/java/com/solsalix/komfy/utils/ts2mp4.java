/*
 * Loads the native ts2mp4 library and exposes its one conversion call.
 */
package com.solsalix.komfy.utils;

public class ts2mp4 {
	
	static {
		System.loadLibrary("ts2mp4");
	}
	
	public static native int TStoMPEG4(String[] cmdline, String filepath);
}
