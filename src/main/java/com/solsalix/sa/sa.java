/*
 * Declares the native sa library's calls, loaded when the class is first used. sa_create returns a
 * long id that sa_update_info, sa_start_conn, sa_close_conn and sa_list_conn take.
 */
package com.solsalix.sa;

public class sa {
	
	static {
			System.loadLibrary("sa");
	}
	
	public native void sa_init(String devId);

	public native int sa_set_stund_info(String ip, int port);

	public native void sa_set_role(int role);

	public native int sa_set_event_cb(event_cb callback, Object userData);

	public native int sa_recv_command(String cmd, long length);

	public native long sa_create(String devId);

	public native int sa_update_info(long saID, String ip, String extInfo);

	public native int sa_start_conn(long saID);

	public native int sa_close_conn(long saID);
	public native int sa_list_conn(long saID);

	public native void sa_shutdown();
	
}
