/*
 * Finds a "Content-Length: " line in a byte block, parses its decimal value into dest.length (-1
 * if unparsable) and sets dest.headerEnd just past the next blank line, or to -1 if none follows.
 */
package com.drarano.media.parser;

import com.drarano.media.util.ByteSearch;

public final class ContentLengthParser extends FrameParser {

	public final void parse(StreamBuffer dest, byte []data) {
		dest.reset();
		int clOffset = ByteSearch.indexOf(data, "Content-Length: ".getBytes(), 0);
		
		if (clOffset != -1) {
			// 16 is the byte length of "Content-Length: ", so a match at 5 starts the number at
			// 21.
			int startOffset = clOffset + 16;
			int endOffset = -1;
			int lengthOffset = ByteSearch.indexOf(data, "\r\n".getBytes(), startOffset);	
			
			if (lengthOffset != -1) {
				int endOffset2 = ByteSearch.indexOf(data, "\r\n\r\n".getBytes(), lengthOffset);
				endOffset = endOffset2 == -1 ? -1 : endOffset2 + 4;
			}
			dest.headerEnd = endOffset;
			
			if (startOffset >= 0 && endOffset >= 0) {
				String lengthString = new String(data, startOffset, lengthOffset - startOffset);
				try {
					dest.length = Integer.parseInt(lengthString);
				} catch (Exception e) {
					e.printStackTrace();
					dest.length = -1;
				}
			}
			
		}
	}
	
	private static final byte[] eoiMarker = { (byte) 0xff, (byte) 0xd9 };

}
