/*
 * Reads the smart connect Enabled flag, which stays false when absent or when Read fails.
 */
package com.drarano.router.hnap.data;

import com.drarano.router.hnap.HnapResponseReader;
import com.drarano.app.DebugLog;

@SuppressWarnings("unused")
public class SmartConnectSettings extends HNAPObject {
	public boolean Enabled ;
	public SmartConnectSettings (HnapResponseReader reader) {
		try {
			Read(reader) ;
		} catch (Throwable e) {
			DebugLog.logException(e);
		}
	}
}
