/*
 * Decodes a 20-byte header found by its five-byte signature: a 7-bit-grouped frame length from
 * bytes 12 to 15, seconds packed into bytes 7 to 11, and useconds bits from bytes 6 and 7.
 * dest.headerEnd is set 20 bytes past the signature, and lengths over two bytes per pixel become
 * -1. Only the FrameConfig form of parse is overridden.
 */
package com.drarano.media.parser;

import com.drarano.media.util.ByteSearch;
import com.drarano.app.DebugLog;

// Parses 20 byte headers which contain timestamps with the following signature:
// 0x33 0x32 0x39 0x37 0x14 (3297.)

public final class TwentyByteHeaderParser extends FrameParser {

	private static final byte []headerSignature = new byte[] {0x33, 0x32, 0x39, 0x37, 0x14};
	
	public final void parse(StreamBuffer dest, byte []data, FrameConfig config) {
		dest.reset();
		
		int startOffset = ByteSearch.indexOf(data, headerSignature, 0);
		if (startOffset == -1 || data.length - startOffset < 20)
			return;
		
		////////////////////////////////////////////////
		// Calculate frame length
		////////////////////////////////////////////////
		int length;
		// 24 bit length stored in 7 bit groups, the lowest bit of each byte continues the previous group
		length = ((data[startOffset+12] & 254) >> 1)
				+ ((data[startOffset+13] & 1)<<7)
				+ (((data[startOffset+15] & 1)<<7)
				+ ((data[startOffset+14] & 254) >> 1) << 16)
				+ (((data[startOffset+14] & 1)<<7)
				+ ((data[startOffset+13] & 254) >> 1) << 8);
		
		DebugLog.logDebug("lenght = " + length);
		
		if (length > config.height * config.width * 2) {
			length = -1;
		}
		dest.length = length;
		
		dest.headerEnd = startOffset + 20;
		
		dest.seconds = combineBytes(data[startOffset+ 7], data[startOffset+ 8], data[startOffset+ 9], data[startOffset+10], data[startOffset+11]);
		// For example, byte 6 = 0x08 and byte 7 = 0 give 0 + ((0 + 1) << 2) = 4.
		dest.useconds = ((data[startOffset+ 6] & 6) >> 1)
				+ (((data[startOffset+ 7] & 7) << 5)
				+ ((data[startOffset+ 6] & 248) >> 3) << 2);
	}

	
	/**
	 * Builds four bytes, the first two each taking seven bits from one byte plus the top bit of
	 * the byte before it, then sums them big-endian; e.g. only b2 = 0x01 gives 2 << 16 = 131072.
	 */
	private static int combineBytes(byte b1, byte b2, byte b3, byte b4, byte b5) {
		byte []array = new byte[] {
			(byte) ( (((b3 & 127) << 1) + ((b2 & 128) >> 7))),
			(byte) ( (((b2 & 127) << 1) + ((b1 & 128) >> 7))),
			b4,
			b5,
		};

		int total = 0;
		for (int i=0; i<array.length; ++i) {
			int current = array[i];
			int pureBin = current & 255;
			int dec = Integer.parseInt(Integer.toBinaryString(pureBin), 2);
			total += dec << (((array.length - 1) - i) * 8);
		}
		
		return total;
	}
}
