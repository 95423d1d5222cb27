/*
 * Reads a text header into dest: the number after "th:" as the frame length, and the numbers after
 * "-sec:" and "usec:" as seconds and useconds, with -1 stored for any value that fails to parse.
 * headerEnd lands 4 bytes past the line break after "th:", or at -1 when there is none. The
 * timestamp search runs only inside the length branch, and useconds also need a terminated seconds
 * line.
 */
package com.drarano.media.parser;

import com.drarano.media.util.ByteSearch;
import com.drarano.app.DebugLog;

public final class TimestampedJpegParser extends FrameParser {

	public final void parse(StreamBuffer dest, byte []data) {
		dest.reset();
		////////////////////////////////////////////////
		// Calculate frame length
		////////////////////////////////////////////////
		int startOffset = ByteSearch.indexOf(data, "th:".getBytes(), 0);
		if (startOffset != -1) {
			int lengthOffset = ByteSearch.indexOf(data, "\r\n".getBytes(), startOffset);	// find end of line
			
			int endOffset = lengthOffset;
			if (lengthOffset == -1) {
				endOffset = -1;
			} else {
				// compensate indexOf stopping at \r
				endOffset = lengthOffset + 4; 
			}
			dest.headerEnd = endOffset;

			if (startOffset >= 0 && endOffset >= 0) {
				// Numbers begin one byte after each marker, hence +4 for "th:" and +6 for "-sec:"
				// and "usec:"; e.g. "th: 2048\r\n" at offset 0 gives the four bytes "2048".
				String lengthString = new String(data, startOffset + 4, lengthOffset - startOffset - 4);
				try {
					dest.length = Integer.parseInt(lengthString);
					DebugLog.logDebug("Length = " + dest.length);
				} catch (Exception e) {
					dest.length = -1;
				}
			}
			
			////////////////////////////////////////////////
			// Parse metadata
			////////////////////////////////////////////////
			int secondsOffset = ByteSearch.indexOf(data, "-sec:".getBytes(), 0);
			if (secondsOffset!= -1) {
				int secOffset = ByteSearch.indexOf(data, crlf, secondsOffset);
				if (secOffset != -1) {
					String secondsString = new String(data, secondsOffset+6, secOffset - secondsOffset - 6);
					try {
						dest.seconds = Integer.parseInt(secondsString);
					} catch (Exception e) {
						dest.seconds = -1;
					}
					
					// The search runs from offset 0, so the first "usec:" anywhere in data is
					// used.
					int usecondsOffset = ByteSearch.indexOf(data, "usec:".getBytes(), 0);
					if (usecondsOffset!= -1) {
						int usecOffset = ByteSearch.indexOf(data, crlf, usecondsOffset);
						if (usecOffset != -1) {
							String usecondsString = new String(data, usecondsOffset+6, usecOffset - usecondsOffset - 6);
							try {
								dest.useconds = Integer.parseInt(usecondsString);
							} catch (Exception e) {
								dest.useconds = -1;
							}
						}
					}
				}
			}
		}
	}
	
	private static final byte[] eoiMarker = { (byte) 0xff, (byte) 0xd9 };
	private static final byte[] crlf = { 0x0d, 0x0a };

}
