package com.solsalix.sa;

// Told by checkRtspReady when a connection's RTSP port was not ready in time.
public interface notifyCheckRtspReady {
	void connectionTimeout(long saID);
}
