package com.solsalix.player;

// Receives microphone data captured for two-way audio.
public interface AudioDataListener {
	void onAudioData(byte[] data, int data_len);
}
