/*
 * Holds one radio's current wireless mode and the modes it supports; the constructor sets empty
 * defaults, including an empty list, before calling the inherited Read.
 */
package com.drarano.router.hnap.data;

import com.drarano.app.DebugLog;
import com.drarano.router.hnap.HnapResponseReader;

import java.util.ArrayList;

public class WirelessModeInfo extends HNAPObject {
	public String RadioID;
	public String WirelessMode;
	public ArrayList<String> SupportedMode;

	public WirelessModeInfo(HnapResponseReader reader) {
		RadioID="";
		WirelessMode="";
		SupportedMode=new ArrayList<String>();
		try {
			Read(reader);
		} catch (Throwable t) {
			DebugLog.logException(t);
		}
	}
}
