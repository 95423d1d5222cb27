package com.drarano.audio.buffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Builds the 40-byte little-endian header sent ahead of upstream audio data.
 */
public final class WavHeader {
	public ByteBuffer buffer;

	/** Build a zeroed header with its default values. */
	public WavHeader() {
		// The values are written with absolute puts, so position stays 0 and limit 40. A channel
		// write therefore sends all 40 bytes.
		buffer = ByteBuffer.wrap(new byte[40]);
		Arrays.fill(buffer.array(), (byte) 0);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.limit(40);

		buffer.putInt(4, 40);
		// Offset 28 starts at 16 here; callers can overwrite it with setSampleRate.
		setSampleRate((short) 16);
	}

	/** Write the header magic value at offset 0. */
	public final void writeRiffTag() {
		buffer.putInt(0, 0xF6010000);
	}

	public final void setDataSize(int size) {
		buffer.putInt(8, size);
	}

	public final void setSampleRate(short rate) {
		buffer.putShort(28, rate);
	}

	public final short getSampleRate() {
		return buffer.getShort(28);
	}

	public final void setMonoChannel() {
		buffer.putShort(30, (short) 1);
	}

	public final void setBlockAlign(int align) {
		// The value is narrowed to a short, so anything above 32767 wraps to a negative value.
		buffer.putShort(32, (short) align);
	}

	public final void setBitsPerSample() {
		buffer.putShort(34, (short) 16);
	}
}
