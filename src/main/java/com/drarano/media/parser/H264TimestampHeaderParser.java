package com.drarano.media.parser;

import com.drarano.media.util.ByteSearch;
import com.drarano.app.DebugLog;

// Parses multipart H.264 headers: "Content-Length:" gives the access unit's length, "X-Time-Sec:"
// and "X-Time-Usec:" its time stamp, and the access unit starts at the first start code.

public final class H264TimestampHeaderParser extends FrameParser {

	private static final byte[] crlf = { 0x0d, 0x0a };
	private static final byte[] startCode = { 0, 0, 0, 0x01 };

	public final void parse(StreamBuffer dest, byte []data) {
		dest.reset();

		int clOffset = ByteSearch.indexOf(data, "th:".getBytes(), 0);
		if (clOffset == -1)
			return;
		int endOffset = ByteSearch.indexOf(data, crlf, clOffset);
		int nalOffset = endOffset == -1 ? -1 : ByteSearch.indexOf(data, startCode, endOffset);
		if (nalOffset == -1)
			return;
		try {
			dest.length = Integer.parseInt(new String(data, clOffset + 3, endOffset - clOffset - 3).trim());
			DebugLog.logDebug("Length = " + dest.length);
		} catch (Exception e) {
			dest.length = -1;
			return;
		}
		dest.headerEnd = nalOffset;
		dest.seconds = headerValue(data, "-sec:", nalOffset);
		dest.useconds = headerValue(data, "usec:", nalOffset);
	}

	private static int headerValue(byte[] data, String name, int limit) {
		int offset = ByteSearch.indexOf(data, name.getBytes(), 0);
		if (offset == -1 || offset > limit)
			return -1;
		int end = ByteSearch.indexOf(data, crlf, offset);
		try {
			return Integer.parseInt(new String(data, offset + name.length(), end - offset - name.length()).trim());
		} catch (Exception e) {
			return -1;
		}
	}
}
