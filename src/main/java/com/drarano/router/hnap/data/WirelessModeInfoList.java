/*
 * Wraps a list of WirelessModeInfo records from an HNAP response; Length and Get delegate to the
 * list, which is created before Read so it is not null when Read runs.
 */
package com.drarano.router.hnap.data;

import com.drarano.app.DebugLog;
import com.drarano.router.hnap.HnapResponseReader;

import java.util.ArrayList;

public class WirelessModeInfoList extends HNAPObject {
	public ArrayList<WirelessModeInfo> WirelessModeLInfoLists;
	public int Length() { return WirelessModeLInfoLists.size(); }
	public WirelessModeInfo Get(int index) { return WirelessModeLInfoLists.get(index); }
	public WirelessModeInfoList(HnapResponseReader reader) {
		WirelessModeLInfoLists = new ArrayList<WirelessModeInfo>();
		try {
			Read(reader);
		} catch (Throwable t) {
			DebugLog.logException(t);
		}
	}
}
