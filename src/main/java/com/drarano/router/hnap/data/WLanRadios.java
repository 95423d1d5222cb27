/*
 * Holds the radio list from an HNAP response; RadioInfos is null until Read assigns it, and read
 * errors are only logged.
 */
package com.drarano.router.hnap.data;

import com.drarano.app.DebugLog;
import com.drarano.router.hnap.HnapResponseReader;

import java.util.ArrayList;

public class WLanRadios extends HNAPObject {
	public ArrayList<RadioInfo> RadioInfos;
	public WLanRadios(HnapResponseReader reader) {
		try {
			Read(reader);
		} catch (Throwable t) {
			DebugLog.logException(t);
		}
	}
}
