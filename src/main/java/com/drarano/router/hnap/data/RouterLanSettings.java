/*
 * Reads the router's LAN address, subnet mask and DHCPServerEnabled flag from a response; read
 * errors are only logged.
 */
package com.drarano.router.hnap.data;

import com.drarano.router.hnap.HnapResponseReader;
import com.drarano.app.DebugLog;

@SuppressWarnings("unused")
public class RouterLanSettings extends HNAPObject {
	public boolean DHCPServerEnabled ;
	public String RouterSubnetMask ;
	public String RouterIPAddress ;
	public RouterLanSettings (HnapResponseReader reader) {
		try {
			Read(reader) ;
		} catch (Throwable e) {
			DebugLog.logException(e);
		}
	}
}
