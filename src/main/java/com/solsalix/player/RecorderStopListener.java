package com.solsalix.player;

// Told when the two-way audio capture has stopped.
public interface RecorderStopListener {
	void onStopped();
}
