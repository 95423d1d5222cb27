package com.solsalix.player;

// Told when a decoder or player thread has stopped; type is a PlayerType value.
public interface PlayerStopListener {
	void onPlayerStopped(int type);
}
