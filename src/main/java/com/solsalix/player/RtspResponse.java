package com.solsalix.player;

/**
 * Result codes of RtspManager calls: 0 is success, errors are negative.
 */
public enum RtspResponse {
	RTSP_RESPONSE_OK(0),
	RTSP_RESPONSE_PARAMETER_ERROR(-1),
	RTSP_RESPONSE_ID_ERROR(-2),
	RTSP_RESPONSE_NOT_DOWNSTREAM_TYPE(-3),
	RTSP_RESPONSE_TWO_WAY_OCCUPIED(-4),
	RTSP_RESPONSE_TWO_WAY_RUNNING(-5),
	RTSP_RESPONSE_TWO_WAY_RECORDER_NOT_READY(-6),
	RTSP_RESPONSE_NOT_STREAMING(-7);

	public final int value;

	RtspResponse(int value) {
		this.value = value;
	}
}
