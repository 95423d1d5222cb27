package com.drarano.framework.profile;

/**
 * A device whose firmware upgrade the app follows (store key "id_upfw_devs").
 */
public final class UpgradingDevice {
	public static final int STATE_PENDING = 0;
	public static final int STATE_DOWNLOADING = 1;
	public static final int STATE_UPGRADING = 2;
	public static final int STATE_DONE = 3;
	public static final int STATE_FAILED = 4;

	public int deviceId;
	public String mac = "";
	public String label = "";
	public String email = "";
	public String phone = "";
	public String solsalixNo = "";
	public int progress;
	public int state = STATE_PENDING;
}
