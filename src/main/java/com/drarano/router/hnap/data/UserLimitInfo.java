/*
 * Holds one user-limit record from an HNAP response; RadioID and MSSIDIndex start empty, and
 * errors from the inherited Read are logged, not thrown.
 */
package com.drarano.router.hnap.data;

import com.drarano.app.DebugLog;
import com.drarano.router.hnap.HnapResponseReader;

public class UserLimitInfo extends HNAPObject {
	public String RadioID;
	public String MSSIDIndex;
	public String Number;
	public UserLimitInfo(HnapResponseReader reader) {
		RadioID="";
		MSSIDIndex="";

		try {
			Read(reader);
		} catch (Throwable t) {
			DebugLog.logException(t);
		}		
	}
}
