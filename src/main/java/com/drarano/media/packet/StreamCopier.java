/*
 * Copies length bytes from a stream into a FrameBuffer in chunks of at most 16384, staged in data.
 */
package com.drarano.media.packet;

import com.drarano.media.parser.FrameBuffer;
import com.drarano.media.util.ByteUtils;

import java.io.IOException;
import java.io.InputStream;

public final class StreamCopier {

	// read the specified length to Buffer from InputStream
	public static int copyStream(InputStream is, FrameBuffer buf, byte[] data, int length) throws IOException {
		int remaining = length;
		int offset = 0;
		int total = 0;
		if (remaining > 0) {
			do {
				// Example: a length of 40000 reads 16384, then 16384, then 7232. data must hold a
				// full chunk, and at end of stream -1 is returned with the earlier chunks already
				// written.
				if (remaining / 0x4000 > 0) {
					offset = ByteUtils.readFully(is, data, 0, 0x4000);
				} else {
					offset = ByteUtils.readFully(is, data, 0, remaining % 0x4000);
				}
				if (offset < 0) {
					return -1;
				}
				remaining -= offset;
				total += offset;
				buf.write(data, 0, offset);
			} while (remaining > 0);
		}
		return total;
	}
}
