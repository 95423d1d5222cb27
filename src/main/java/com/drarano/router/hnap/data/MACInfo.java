/*
 * One MAC filter entry; the no-argument constructor builds an entry in code for sending, and the
 * reader constructor fills one from a response element.
 */
package com.drarano.router.hnap.data;

import com.drarano.router.hnap.HnapResponseReader;
import com.drarano.app.DebugLog;

@SuppressWarnings("unused")
public class MACInfo extends HNAPObject {
	public boolean Status ;
	public String DeviceName ;
	public String MacAddress ;
	public String ScheduleName ;
	
	public MACInfo () {
		
	}
	
	public MACInfo (HnapResponseReader reader) {
    	try {
			Read(reader) ;
		} catch (Throwable e) {
			DebugLog.logException(e);
		}
	}
}
