/*
 * Mutable record of one device found by discovery. DcpController's reply handlers write its pin
 * state, registration, ports, address, message and modes.
 */
package com.drarano.framework.dcp;

public final class DcpDevice {
	public String deviceId;
	public String deviceType;
	String hostName;
	String secret;
	public String pin;
	
	public boolean pinInvalid;
	
	public boolean registered;
	
	public String version;
	String extraInfo;
	public String extraInfo2;
	
	public String localAddress;
	
	public String httpPort;
	
	public String httpsPort;
	
	public String message="";
	
	String info;
	
   public  String serial;
   
   int channel;
   
   public int protocolMode;
}
