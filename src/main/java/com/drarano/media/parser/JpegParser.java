package com.drarano.media.parser;

import com.drarano.media.util.ByteSearch;
import com.drarano.app.DebugLog;

// Parses multipart JPEG headers: the length comes from the "Content-Length:" line and the frame
// starts at the JPEG start-of-image marker.

public final class JpegParser extends FrameParser {

	private static final byte[] soiMarker = { (byte) 0xff, (byte) 0xd8 };

	public final void parse(StreamBuffer dest, byte []data) {
		dest.reset();

		int clOffset = ByteSearch.indexOf(data, "th:".getBytes(), 0);
		if (clOffset == -1)
			return;
		int lengthOffset = ByteSearch.indexOf(data, "\r\n".getBytes(), clOffset);
		if (lengthOffset == -1)
			return;
		int soiOffset = ByteSearch.indexOf(data, soiMarker, lengthOffset);
		if (soiOffset == -1)
			return;
		try {
			dest.length = Integer.parseInt(new String(data, clOffset + 3, lengthOffset - clOffset - 3).trim());
			DebugLog.logDebug("size = " + dest.length);
		} catch (Exception e) {
			dest.length = -1;
			return;
		}
		dest.headerEnd = soiOffset;
	}
}
