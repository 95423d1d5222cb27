/*
 * Finds the four-byte start code and checks that a whole 40-byte header follows. If so, it reads
 * the header's little-endian frame length, seconds and useconds into dest and sets dest.headerEnd
 * past the header. It also copies any bytes beyond the frame body into dest.extraBuffer. Only the
 * FrameConfig form of parse is overridden, so the two-argument form does nothing here.
 */
package com.drarano.media.parser;

import com.drarano.media.util.ByteSearch;

// Parses 40 byte headers with the following structure (offsets from the start code):
// [0x00 0x00 0x01 0xf5] start code
// [bytes 8..11] frame size (little endian)
// [bytes 16..19] seconds (little endian)
// [bytes 20..23] useconds (little endian)

public final class StartCodeHeaderParser extends FrameParser {
	private static final byte []startCode = new byte[] { 0, 0, 0x01, (byte) 0xf5 };
	
	private static int unsignedByteToInt(byte b) {
		// Going through a binary string gives the same result as b & 255, a value from 0 to 255.
		return Integer.parseInt(Integer.toBinaryString(b & 255), 2);
	}
	
	public final void parse(StreamBuffer dest, byte []buffer, FrameConfig config) {
		dest.reset();

		int startOffset = ByteSearch.indexOf(buffer, startCode, 0);
		if (startOffset == -1) {
			return;
		}
		int headerLength = 40;
		int headerEnd = -1;
		if (buffer.length - startOffset >= headerLength) {
			headerEnd = startOffset + headerLength;
			////////////////////////////////////////////////
			// Calculate frame length
			////////////////////////////////////////////////
			
			int lengthOffset = startOffset + 8;
			int length = 0;
			length = (unsignedByteToInt(buffer[lengthOffset+3]) << 24)
					  + (unsignedByteToInt(buffer[lengthOffset+2]) << 16)
					  + (unsignedByteToInt(buffer[lengthOffset+1]) << 8)
					  + unsignedByteToInt(buffer[lengthOffset]);
			// Lengths above two bytes per pixel become -1; e.g. 640 by 480 allows up to 614400. A
			// top byte of 0x80 or more makes the sum negative, which also gives -1.
			if (length < 0 || length > config.height * config.width * 2) {
				length = -1;
			}
			dest.length = length;
			if (length >= 0) {
				// extraLength counts what lies past header and body; e.g. a 5000-byte buffer, a
				// header ending at 40 and a length of 4900 leave 60 bytes, which extraBuffer must
				// be able to hold.
				dest.extraLength = buffer.length - dest.length - headerEnd;
				
				if (dest.extraLength > 0) {
					System.arraycopy(buffer, headerEnd + dest.length, dest.extraBuffer, 0, dest.extraLength);
				}
			}
			
			////////////////////////////////////////////////
			// Parse metadata
			////////////////////////////////////////////////
			int secondsOffset = startOffset + 16;
			int seconds = 0;
			seconds = (unsignedByteToInt(buffer[secondsOffset+3]) << 24)
					+ (unsignedByteToInt(buffer[secondsOffset+2]) << 16)
					+ (unsignedByteToInt(buffer[secondsOffset+1]) << 8)
					+ unsignedByteToInt(buffer[secondsOffset]);
			dest.seconds = seconds;
			
			int useconds = 0;
			useconds = (unsignedByteToInt(buffer[secondsOffset+4+3]) << 24)
					  + (unsignedByteToInt(buffer[secondsOffset+4+2]) << 16)
					  + (unsignedByteToInt(buffer[secondsOffset+4+1]) << 8)
					  + unsignedByteToInt(buffer[secondsOffset+4]);
			dest.useconds = useconds;
		}

		dest.headerEnd = headerEnd;
	}
}
