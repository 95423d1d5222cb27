/*
 * Callback given to rtsp.setCallback to receive video frame bytes per channel.
 */
package com.solsalix.rtsp;

public interface GetVideo{
	
	public void get_video_function(int channel, byte[] data, int width, boolean flip, int mmirror, int cmd);
	
}
