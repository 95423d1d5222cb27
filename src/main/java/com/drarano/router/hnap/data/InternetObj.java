/*
 * Groups network settings objects and, for sending, joins two bodies built by
 * HnapClient2.wrapBody: SetAdvNetworkSettings from advNetworkSettings, then SetRouterLanSettings
 * from routerLanSettings; networkSettings is not part of that output.
 */
package com.drarano.router.hnap.data;

import com.drarano.router.hnap.HnapClient2;

@SuppressWarnings("unused")
public class InternetObj extends HNAPObject {
	public NetworkSettings networkSettings ;
	public AdvNetworkSettings advNetworkSettings ;
	public RouterLanSettings routerLanSettings ;

	@Override
	public String CreateXMLBody () {
		String xmlBody = "" ;
		
		xmlBody += HnapClient2.wrapBody("SetAdvNetworkSettings", advNetworkSettings) ;
		xmlBody += HnapClient2.wrapBody("SetRouterLanSettings", routerLanSettings) ;
		
		return xmlBody ;
	}
}
