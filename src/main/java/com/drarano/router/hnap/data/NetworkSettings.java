/*
 * Reads LAN network settings: device name, address, mask, DHCP range, lease time and local domain
 * as text, plus Broadcast and DNSRelay flags. Text fields stay null when absent; read errors are
 * only logged.
 */
package com.drarano.router.hnap.data;

import com.drarano.router.hnap.HnapResponseReader;
import com.drarano.app.DebugLog;

@SuppressWarnings("unused")
public class NetworkSettings extends HNAPObject {
	public String DeviceName ;
	public boolean Broadcast ;
	public String IPRangeEnd ;
	public String IPAddress ;
	public String SubnetMask ;
	public String IPRangeStart ;
	public String LeaseTime ;
	public String LocalDomainName ;
	public boolean DNSRelay ;
	
	public NetworkSettings (HnapResponseReader reader) {
		try {
			Read(reader) ;
		} catch (Throwable e) {
			DebugLog.logException(e);
		}
	}
}
