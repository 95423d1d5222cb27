/*
 * Callback given to rtsp.setCallback to receive audio bytes per channel.
 */
package com.solsalix.rtsp;

public interface GetAudio{
	
	public void get_audio_function(int channel, byte[] data, int flags);
	
}
