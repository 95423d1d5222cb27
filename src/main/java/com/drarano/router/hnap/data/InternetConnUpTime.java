/*
 * Holds the single UpTime text read from a response; it stays null if not read, and read errors
 * are only logged.
 */
package com.drarano.router.hnap.data;

import com.drarano.router.hnap.HnapResponseReader;
import com.drarano.app.DebugLog;

@SuppressWarnings("unused")
public class InternetConnUpTime extends HNAPObject {
	public String UpTime;
	
	public InternetConnUpTime (HnapResponseReader reader) {
		try {
			Read(reader) ;
		} catch (Throwable e) {
			DebugLog.logException(e);
		}
	}
}
