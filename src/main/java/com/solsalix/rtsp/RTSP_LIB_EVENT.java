/*
 * Names the RTSP library's numeric event codes: setup and play results per stream direction, codec
 * failures, finish and two special events.
 */
package com.solsalix.rtsp;

public enum RTSP_LIB_EVENT {

	RTSP_EVENT_INIT(1),
	RTSP_EVENT_DOWNSTREAM_SETUP_OK(2),
	RTSP_EVENT_DOWNSTREAM_SETUP_FAIL(3),
	RTSP_EVENT_DOWNSTREAM_PLAY_OK(4),
	RTSP_EVENT_DOWNSTREAM_PLAY_FAIL(5),
	
	RTSP_EVENT_UPSTREAM_SETUP_OK(6),
	RTSP_EVENT_UPSTREAM_SETUP_FAIL(7),
	RTSP_EVENT_UPSTREAM_PLAY_OK(8),
	RTSP_EVENT_UPSTREAM_PLAY_FAIL(9),
	
	RTSP_EVENT_VIDEO_DECODE_FAIL(10),
	RTSP_EVENT_AUDIO_DECODE_FAIL(11),
	RTSP_EVENT_AUDIO_ENCODE_FAIL(12),
	
	RTSP_EVENT_FINISH(13),
	
	/**
	 * Codes come from the constructor, not the ordinal, so they jump from 13 to 98.
	 */
	RTSP_EVENT_FIRST_VIDEO_FRAME(98),
	RTSP_EVENT_STREAM_TIMEOUT(99);
	
	private final int value;
	       
	RTSP_LIB_EVENT(int _value) {
		this.value = _value;
	}    
	
	public final int getValue() {
		return value;

		}    

}
