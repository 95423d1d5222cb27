/*
 * Holds one radio's wireless settings from an HNAP response; the constructor empties the string
 * fields, then calls the inherited Read and logs any failure.
 */
package com.drarano.router.hnap.data;

import com.drarano.app.DebugLog;
import com.drarano.router.hnap.HnapResponseReader;

public class WLanRadioSettings extends HNAPObject {
	public String  RadioID;
	public String  Mode;
	public String  MacAddress;
	public String  SSID;
	public String  ChannelWidth;
	public String  Channel;
	public String  SecondaryChannel;
	public String  ScheduleName;
	public String  TXPower;
	public boolean SSIDBroadcast;
	public boolean Coexistence;
	public boolean QoS;
	public boolean Enabled;
	public boolean RadioEnabled;

	public WLanRadioSettings(HnapResponseReader reader) {
		// The chained assignment gives all nine string fields the same empty value before Read;
		// the five booleans start false.
		RadioID=Mode=MacAddress=SSID=ChannelWidth=Channel=SecondaryChannel=ScheduleName=TXPower="";
		try {
			Read(reader);
		} catch (Throwable t) {
			DebugLog.logException(t);
		}
	}
}
