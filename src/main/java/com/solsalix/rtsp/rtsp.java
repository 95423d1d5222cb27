/*
 * Wraps the native rtsp library; newPlayer returns the int handle that sendTwoWayAudio, startPlay
 * and stopPlay take.
 */
package com.solsalix.rtsp;

public class rtsp {

	static {
        System.loadLibrary("rtsp");
    }
	
	public native void init();
	
	public native int newPlayer(String rtspurl, int type);
	
	public native void sendTwoWayAudio(int player, byte[] audio, long len);
	
	public native void startPlay(int player);
	
	public native void stopPlay(int player); 
	
	public native void setCallback(ReportStatus rpt, GetVideo v, GetAudio a);

	public native void unInit(); 
}
