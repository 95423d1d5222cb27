/*
 * Carries a MAC address and trigger flag for sending, and reads back InterfaceBandwidthList, a
 * list of BandwidthRecord objects built from child elements.
 */
package com.drarano.router.hnap.data;

import com.drarano.router.hnap.HnapResponseReader;
import com.drarano.app.DebugLog;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class TriggerWANBW extends HNAPObject {
	public String MacAddress ;
	
	public boolean TriggerWANBW ;
    public ArrayList<BandwidthRecord> InterfaceBandwidthList ;
    
    public TriggerWANBW () {
    	
    }
    
    public TriggerWANBW (HnapResponseReader reader) {
    	try {
			Read(reader) ;
		} catch (Throwable e) {
			DebugLog.logException(e);
		}
    }
}
