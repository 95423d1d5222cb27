/*
 * Reads WaitTime as text, defaulting to "" when absent; read errors are only logged.
 */
package com.drarano.router.hnap.data;

import com.drarano.router.hnap.HnapResponseReader;
import com.drarano.app.DebugLog;

@SuppressWarnings("unused")
public class TriggerWirelessSiteSurvey extends HNAPObject {
    public String WaitTime = "" ;
    
    public TriggerWirelessSiteSurvey (HnapResponseReader reader) {
    	try {
			Read(reader) ;
		} catch (Throwable e) {
			DebugLog.logException(e);
		}
    }
}
