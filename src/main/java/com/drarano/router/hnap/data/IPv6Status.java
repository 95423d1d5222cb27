/*
 * Holds the router's IPv6 connection status read from a response: text fields, the connection time
 * as an int and four address lists. The ArrayList<String> fields are read from string children and
 * stay null when absent.
 */
package com.drarano.router.hnap.data;

import com.drarano.router.hnap.HnapResponseReader;
import com.drarano.app.DebugLog;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class IPv6Status extends HNAPObject {
	public String IPv6_ConnectionType;
	public String IPv6_Network_Status ;
	public int IPv6_ConnectionTime ;
	public ArrayList<String> IPv6_WanAddress;
	public String IPv6_WanLinkLocalAddress = "" ;
	public String IPv6_DefaultGateway = "";
	public String IPv6_LanLinkLocalAddress = "" ;
	public ArrayList<String> IPv6_LanAddress;
	public String IPv6_PrimaryDNS = "" ;
	public String IPv6_SecondaryDNS = "" ;
	public String IPv6_DhcpPd = "";
	public ArrayList<String> IPv6_DhcpPdPrefix;
	public String IPv6_GuestZoneLinkLocalAddress = "" ;	
	public ArrayList<String> IPv6_GuestZoneAddress;
	
	/**
	 * Text fields start as "" before Read, so an element missing from the response leaves ""
	 * rather than null; errors from Read are only logged, keeping whatever was read.
	 */
	public IPv6Status (HnapResponseReader reader) {
		this.IPv6_ConnectionType = "" ;
		this.IPv6_Network_Status = "" ;
		this.IPv6_WanLinkLocalAddress = "" ;
		this.IPv6_DefaultGateway = "" ;
		this.IPv6_LanLinkLocalAddress = "" ;
		this.IPv6_PrimaryDNS = "" ;
		this.IPv6_SecondaryDNS = "";
		this.IPv6_DhcpPd = "" ;
		this.IPv6_GuestZoneLinkLocalAddress = "" ;	
		
		try {
			Read(reader) ;
		} catch (Throwable e) {
			DebugLog.logException(e);
		}
	}
}
