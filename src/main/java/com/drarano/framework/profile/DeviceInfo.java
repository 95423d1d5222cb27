package com.drarano.framework.profile;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera record: its address, the Wi-Fi network it reports and its pan/tilt state.
 */
public final class DeviceInfo {
	public String host;
	public int minimum;
	public String mac;
	public String ssid;
	public String mode;
	public String encryption;
	public String encryptionMode;
	public String auth;
	/** The key entered for the network's security. */
	public String key;
	public int signal;
	public int panPosition;
	public int tiltPosition;
	public int panMin;
	public int panMax;
	public int tiltMin;
	public int tiltMax;
	/** The DCP class 4 list entry of the target device. */
	public String primaryValue, secondaryValue, tertiaryValue, targetId;
	public List<ProfileSettings> presets = new ArrayList<ProfileSettings>();
}
