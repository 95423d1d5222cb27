package com.solsalix.sa;

// Data of SA_EVENT_PEER_MESSAGE: a JSON message from the peer.
public class SA_PEER_MSG {
	public String msg;
}
