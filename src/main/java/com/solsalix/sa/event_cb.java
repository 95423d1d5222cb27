package com.solsalix.sa;

// Receives events of the sa library; struct is SA_PEER_MSG or SA_RTSP_PORT by event.
public interface event_cb {
	void event_cb_function(long sa_id, int event, Object struct, Object user);
}
