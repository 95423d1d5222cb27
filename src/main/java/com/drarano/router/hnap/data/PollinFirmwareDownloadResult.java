/*
 * Reads the firmware download progress as the int DownloadPercentage, which stays 0 when absent or
 * when Read fails.
 */
package com.drarano.router.hnap.data;

import com.drarano.router.hnap.HnapResponseReader;
import com.drarano.app.DebugLog;

@SuppressWarnings("unused")
public class PollinFirmwareDownloadResult extends HNAPObject {
	public int DownloadPercentage ;
	
	public PollinFirmwareDownloadResult (HnapResponseReader reader) {
		try {
			Read(reader) ;
		} catch (Throwable e) {
			DebugLog.logException(e);
		}
	}
}
