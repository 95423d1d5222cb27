/*
 * Groups network, WAN, LAN and guest-zone settings objects and builds a combined request body from
 * some of them.
 */
package com.drarano.router.hnap.data;

import com.drarano.router.hnap.HnapClient2;
import com.drarano.app.DebugLog;

@SuppressWarnings("unused")
public class NetworkObj extends HNAPObject {
	public NetworkSettings networkSettings ;
	public AdvNetworkSettings advNetworkSettings ;
	@SuppressWarnings("UnusedDeclaration")
	public WanSettings wanSettings ;
	public RouterLanSettings routerLanSettings ;
	public GuestZoneRouterSettings guestZoneRouterSettings ;

	/**
	 * Only networkSettings and advNetworkSettings are sent, wrapped as SetNetworkSettings then
	 * SetAdvNetworkSettings; the joined body is logged before it is returned.
	 */
	@Override
	public String CreateXMLBody () {
		String xmlBody = "" ;
		
		xmlBody += HnapClient2.wrapBody("SetNetworkSettings", networkSettings) ;
		xmlBody += HnapClient2.wrapBody("SetAdvNetworkSettings", advNetworkSettings) ;
		
		DebugLog.logDebug("network obj create xmlBody : " + xmlBody) ;

		return xmlBody ;
	}
}
