/*
 * Reads the LED Enabled flag; it stays false when absent or when Read fails, since errors are only
 * logged.
 */
package com.drarano.router.hnap.data;

import com.drarano.router.hnap.HnapResponseReader;
import com.drarano.app.DebugLog;

@SuppressWarnings("unused")
public class LEDStatus extends HNAPObject {
	public boolean Enabled ;
	public LEDStatus (HnapResponseReader reader) {
		try {
			Read(reader) ;
		} catch (Throwable e) {
			DebugLog.logException(e);
		}
	}
}
