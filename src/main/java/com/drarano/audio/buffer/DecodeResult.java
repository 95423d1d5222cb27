package com.drarano.audio.buffer;

/**
 * Header fields found by an AudioDecoder: payload size and offset, time stamp and format.
 */
public final class DecodeResult {
	public int packetSize;
	public int dataOffset;
	public int timestamp;
	public int sequence;
	public short channels;
	public int sampleRate;
	public short bitsPerSample;

	public DecodeResult() {
		reset();
	}

	public final void reset() {
		packetSize = -1;
		dataOffset = -1;
		timestamp = 0;
		sequence = 0;
	}
}
