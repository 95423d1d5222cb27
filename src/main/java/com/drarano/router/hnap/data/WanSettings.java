/*
 * Holds WAN connection settings from an HNAP response, including two DNS setting groups and
 * DS-Lite fields. The constructor empties every string field, then calls the inherited Read and
 * logs any failure. Request bodies come from the inherited XML with the Password element swapped
 * for its encoded form.
 */
package com.drarano.router.hnap.data;

import com.drarano.app.DebugLog;
import com.drarano.router.hnap.HnapResponseReader;

public class WanSettings extends HNAPObject {
	public String Type;
	public String Username;
	public String Password;
	public String HostName;
	public String ServiceName;
	public String IPAddress;
	public String SubnetMask;
	public String Gateway;
	public String MacAddress;
	public String VPNLocalIPAddress;
	public String VPNLocalSubnetMask;
	public String VPNLocalGateway;

	/**
	 * ConfigDNS and RuntimeDNS are not set by the constructor and stay null unless Read assigns
	 * them.
	 */
	public DNSSettings ConfigDNS;
	public DNSSettings RuntimeDNS;
	public String DsLite_Configuration;
	public String DsLite_AFTR_IPv6Address;
	public String DsLite_B4IPv4Address;

	public boolean AutoReconnect;
	public int MaxIdleTime;
	public boolean MacCloneEnable;
	public int MTU;

	public WanSettings(HnapResponseReader reader) {
		Type="";
		Username="";
		Password="";
		HostName="";
		ServiceName="";
		IPAddress="";
		SubnetMask="";
		Gateway="";
		MacAddress="";
		VPNLocalIPAddress="";
		VPNLocalSubnetMask="";
		VPNLocalGateway="";
		DsLite_Configuration="";
		DsLite_AFTR_IPv6Address="";
		DsLite_B4IPv4Address="";

		try {
			Read(reader);
		} catch (Throwable t) {
			DebugLog.logException(t);
		}
	}

	/**
	 * The swap matches only a Password element holding exactly the XML-escaped password text, and
	 * String.replace swaps every match.
	 */
	@Override
	public String CreateXMLBody() {
		String xmlBody = super.CreateXMLBody();
		// the password is sent in its encoded form instead of the plain value
		return xmlBody.replace(String.format("<%1$s>%2$s</%1$s>", "Password", org.apache.commons.text.StringEscapeUtils.escapeXml10(Password)), String.format("<%1$s>%2$s</%1$s>", "Password", Device.Encode(Password)));
	}
}
