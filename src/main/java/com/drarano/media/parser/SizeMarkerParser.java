/*
 * Finds the six-byte header signature and the soiMarker after it, and decodes a frame length from
 * the bytes 12 to 15 past the signature. It sets dest.headerEnd to the soiMarker offset, so the
 * frame body starts there.
 */
package com.drarano.media.parser;

import com.drarano.media.util.ByteSearch;
import com.drarano.app.DebugLog;

public final class SizeMarkerParser extends FrameParser {

	private static final byte []headerSignature = new byte[] {0x33, 0x32, 0x39, 0x37, 0x14, 0x04};
	private static final byte []soiMarker = { (byte) 0xff, (byte) 0xd8 };
	private byte[] eoiMarker = { (byte) 0xff, (byte) 0xd9 };
	
	@Override
	public void parse(StreamBuffer dest, byte []data) {
		dest.reset();
		int []index = new int[]{-1, -1, -1, -1, -1, -1, -1};
		
		int headerOffset = ByteSearch.indexOf(data, headerSignature, 0);
		
		if (headerOffset == -1)
			return;
		
		// The search starts at the signature, so a marker before the header is ignored.
		int soiOffset = ByteSearch.indexOf(data, soiMarker, headerOffset);
		
		if (soiOffset == -1)
			return;
		
		int length;
		
		// The masks keep only low bits, so sign extension does no harm; e.g. bytes 0x02, 0x01,
		// 0x00, 0x00 give 1 + 128 = 129.
		index[0] = data[headerOffset + 12];
		index[1] = data[headerOffset + 13];
		index[2] = data[headerOffset + 14];
		index[3] = data[headerOffset + 15];
		
		// 24 bit length stored in 7 bit groups, the lowest bit of each byte continues the previous group
		length = ((index[0] & 254) >> 1)
				+ ((index[1] & 1)<<7)
				+ (((index[2] & 1)<<7)
				+ ((index[1] & 254) >> 1) << 8)
				+ (((index[3] & 1)<<7)
				+ ((index[2] & 254) >> 1) << 16);
		
		DebugLog.logDebug("size = " + length);
		dest.length = length;
		
		dest.headerEnd =  soiOffset;
	}

}
