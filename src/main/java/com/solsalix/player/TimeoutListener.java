package com.solsalix.player;

// Told when a stream's start timer runs out.
public interface TimeoutListener {
	void onTimeout(int id);
}
