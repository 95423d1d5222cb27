package com.solsalix.player;

// Receives player events from RtspManager.
public interface PlayerListener {
	/**
	 * id is a stream id from openPlayerWithType; status_code is an RTSP_LIB_EVENT value.
	 */
	void onEvent(int id, int status_code);
}
