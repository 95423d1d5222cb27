package com.solsalix.player;

// Told when a renderer has closed its stream.
public interface CloseListener {
	void onStreamClosed(int id);
}
