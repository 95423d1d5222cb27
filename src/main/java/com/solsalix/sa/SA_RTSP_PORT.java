package com.solsalix.sa;

// Data of SA_EVENT_LOCAL_RTSP_READY: the local port that carries the connection's RTSP stream.
public class SA_RTSP_PORT {
	public int port;
}
