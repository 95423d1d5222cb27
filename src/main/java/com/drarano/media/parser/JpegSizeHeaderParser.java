/*
 * Reads the decimal size on the "th:" line into dest.length. Once a "jpeg" line is also found, it
 * sets dest.headerEnd 4 bytes past that line's break. If any marker is missing, both fields stay
 * as reset left them.
 */
package com.drarano.media.parser;

import com.drarano.media.util.ByteSearch;
import com.drarano.app.DebugLog;

public final class JpegSizeHeaderParser extends FrameParser {

	public final void parse(StreamBuffer dest, byte []data) {
		dest.reset();

		int clOffset = ByteSearch.indexOf(data, "th:".getBytes(), 0);
		
		if (clOffset != -1) {
			int lengthOffset = ByteSearch.indexOf(data, "\r\n".getBytes(), clOffset);	
			
			if (lengthOffset != -1) {
				int jpegOffset = ByteSearch.indexOf(data, "jpeg".getBytes(), 0);
				if (jpegOffset != -1) {
					int endOffset = ByteSearch.indexOf(data, "\r\n".getBytes(), jpegOffset);
					if (-1 == endOffset) {
						endOffset = -1;
					} else {
						endOffset += 4;
					}
					dest.headerEnd = endOffset;
					
					if (clOffset >= 0 && endOffset >= 0) {
						// The number starts 4 bytes after the "th:" match, past the three marker
						// bytes and one more.
						String lengthString = new String(data, clOffset + 4, lengthOffset - clOffset - 4);
						DebugLog.logDebug("size = " + lengthString);
						try {
							dest.length = Integer.parseInt(lengthString);
						} catch (Exception e) {
							dest.length = -1;
						}
					}
				}
			}
		}
	}
	
	private static final byte[] eoiMarker = { (byte) 0xff, (byte) 0xd9 };

}
