/*
 * Holds two WPS flags from an HNAP response; both start false, and read errors are only logged.
 */
package com.drarano.router.hnap.data;

import com.drarano.app.DebugLog;
import com.drarano.router.hnap.HnapResponseReader;

public class WPSSetting extends HNAPObject {
public boolean WPSPIN;
public boolean WPSPBC;

public WPSSetting(HnapResponseReader reader) {
	try {
		Read(reader);
	} catch (Throwable t) {
		DebugLog.logException(t);
	}
}
}
