/*
 * Holds WAN Status and Session strings from an HNAP response; both stay null unless Read assigns
 * them.
 */
package com.drarano.router.hnap.data;

import com.drarano.app.DebugLog;
import com.drarano.router.hnap.HnapResponseReader;

public class WanStatus extends HNAPObject {
public String Status;
public String Session;

public WanStatus(HnapResponseReader reader) {
	try {
		Read(reader);
	} catch (Throwable t) {
		DebugLog.logException(t);
	}
}
}
