package com.solsalix.rtsp;

public interface ReportStatus{

	/**
	 * Receives player status from the rtsp library once registered through rtsp.setCallback;
	 * status_code is an RTSP_LIB_EVENT value.
	 */
	public void report_status_function(int player, int status_code);

}
