package com.drarano.media.parser;

/**
 * Result of parsing one frame header in the read buffer: where the payload starts (headerEnd),
 * its length, its time stamp, and bytes of the next frame already read (extraBuffer).
 */
public final class StreamBuffer {
	public int length;
	public int headerEnd;
	public int seconds;
	public int useconds;
	public int extraLength;
	public byte[] extraBuffer = new byte[1024];

	public StreamBuffer() {
		reset();
	}

	public final void reset() {
		length = -1;
		headerEnd = -1;
		seconds = 0;
		useconds = 0;
		extraLength = 0;
	}
}
