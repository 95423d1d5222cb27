package com.drarano.solsalix.tunnel2;

import com.drarano.solsalix.net.Logger;

import java.nio.ByteBuffer;

/**
 * Fixed 1024-byte frame. Header ints at offsets 0, 4, 8 and 12 are stored byte-swapped; field 12
 * is what the send and receive byte counters add up.
 */
public final class TunnelPacket {
	public ByteBuffer buffer = null;

	public TunnelPacket() {
		this.buffer = ByteBuffer.wrap(new byte[1024]);
	}

	/**
	 * Reverses byte order, for example 0x11223344 becomes 0x44332211.
	 */
	public static int swapEndian(int i) {
		return ((0xFF & i) << 24 | (0xFF00 & i) << 8 | (0xFF0000 & i) >> 8
				| i >> 24 & 0xFF);
	}

	/**
	 * Restores the position so reads in progress into the buffer are not disturbed.
	 */
	public final int getField(int offset) {
		int pos = this.buffer.position();
		this.buffer.position(offset);
		int result = this.buffer.getInt();
		this.buffer.position(pos);
		return swapEndian(result);
	}

	public final void printCid() {
		byte[] cid = new byte[4];
		int pos = this.buffer.position();
		this.buffer.position(4);
		this.buffer.get(cid);
		this.buffer.position(pos);
		Logger.logMessage(getClass().getName(), "printHexCid", "CID=["
				+ (cid[0] & 0xFF) + "][" + (cid[1] & 0xFF) + "]["
				+ (cid[2] & 0xFF) + "][" + (cid[3] & 0xFF) + "]");
	}

	public final void rewind() {
		this.buffer.position(0);
		this.buffer.limit(1024);
	}

	public final void setupMetaData(int cid) {
		writeHeader(922278165, cid, 3);
	}

	public final void writeHeader(int cookie, int cid, int payload) {
		// An out-of-range cid is only logged; it is still written.
		if ((cid > 30) || (cid < 0)) {
			Logger.logMessage(getClass().getName(), "genMetaTunnelData",
					"cid=[" + cid + "][" + (cid >> 24 & 0xFF) + "]["
							+ (cid >> 16 & 0xFF) + "][" + (cid >> 8 & 0xFF)
							+ "][" + (cid & 0xFF) + "]");
		}
		this.buffer.clear();
		this.buffer.putInt(swapEndian(cookie));
		this.buffer.putInt(swapEndian(cid));
		this.buffer.putInt(swapEndian(payload));
		this.buffer.putInt(swapEndian(0));

		// Position 1024 and then flip leaves position 0 and limit 1024, so the full frame is
		// always sent whatever the payload.
		this.buffer.position(1024);
		this.buffer.flip();
	}
}
