/*
 * Reads one radio's capabilities: Channels from int children, SupportedModes from string children,
 * and WideChannels and SupportedSecurity as lists of nested objects built from their child
 * elements.
 */
package com.drarano.router.hnap.data;

import com.drarano.router.hnap.HnapResponseReader;
import com.drarano.app.DebugLog;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class RadioInfo extends HNAPObject {
	public String RadioID = "" ;
	public int Frequency ;
	public ArrayList<Integer> Channels ;
	public ArrayList<String> SupportedModes ;
	public String PolicyName = "" ;
	public ArrayList<WideChannel> WideChannels ;
	public ArrayList<SecurityInfo> SupportedSecurity ;
	
	public RadioInfo (HnapResponseReader reader) {
		try {
			Read(reader) ;
		} catch (Throwable e) {
			DebugLog.logException(e);
		}
	}
}
