/*
 * Holds a 64-byte little-endian video header; toString reads an int tag at 0, shorts for type,
 * width, height and frame rate at 4 to 10, and an int OSD value at 12.
 */
package com.drarano.media.packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class VideoHeader {

	// video header
	public ByteBuffer buffer = ByteBuffer.wrap(new byte[64]);

	public VideoHeader() {
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.limit(64);
	}

	@Override
	public String toString() {

		buffer.position(0);
		int tag = buffer.getInt();

		buffer.position(4);
		short pt_type = buffer.getShort();

		buffer.position(6);
		short width = buffer.getShort();
		buffer.position(8);
		short height = buffer.getShort();
		buffer.position(10);
		short frame_rate = buffer.getShort();
		buffer.position(12);
		int osd = buffer.getInt();
		return String.format("TAG: 0x%08x TYPE: 0x%04x WIDTH: %d HEIGHT: %d FRAME_RATE: %d OSD: %d", tag,
				pt_type, width, height, frame_rate, osd);
	}
};
