/*
 * Reads fields from a 12-byte little-endian packet header: a short tag at offset 0, the type at 2,
 * an int timestamp at 4 and the size at 8.
 */
package com.drarano.media.packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class PacketHeader {

	// packet header
	public ByteBuffer buffer = ByteBuffer.wrap(new byte[12]);

	public PacketHeader() {
		// ByteBuffer defaults to big-endian, so this order must be set before any field is read.
		buffer.order(ByteOrder.LITTLE_ENDIAN);
	}

	public short getPacketType() {
		buffer.position(2);
		return buffer.getShort();
	}

	public int getTimeStamp() {
		buffer.position(4);
		return buffer.getInt();
	};

	@Override
	public String toString() {

		buffer.position(0);
		short tag = buffer.getShort();
		short pktType = getPacketType();
		
		int timeStamp = getTimeStamp();
		
		buffer.position(8);
		int packetSize = buffer.getInt();
		
		return String.format("TAG: 0x%04X PACKET_TYPE: 0x%04x TIME_STAMP: 0x%08x PACKET_SIZE: 0x%08x", tag, pktType, timeStamp, packetSize);
	}
}
