/*
 * Base for the frame parsers: parse fills a StreamBuffer from a header block, the FrameConfig form
 * drops the config by default, and fillBuffer moves one frame's bytes into a FrameBuffer.
 */
package com.drarano.media.parser;

import java.io.IOException;
import java.io.InputStream;

public abstract class FrameParser {
	public static int readBlock(byte[] temp, int offset, int base, int amount, InputStream inputStream)
	throws IOException
	{
		// Reads into temp, overwriting it, until amount minus the bytes already past base have
		// been read or the stream ends.
		int remaining = amount - (offset - base);
		while (remaining > 0) {
			if (remaining > temp.length)
				offset = inputStream.read(temp);
			else
				offset = inputStream.read(temp, 0, remaining);
			if (offset < 0) break;
			remaining -= offset;
		}
		return offset;
	}
	
	public synchronized int fillBuffer(FrameBuffer dest, byte []blob, int frameLength, int prevCount, int count, InputStream inputStream) throws IOException {
		int currRead = 0;
		
		if (dest == null)
			return currRead;
		
		int totalRead = 0;
		// Caps the bytes in hand at frameLength; e.g. frameLength 100, prevCount 10 and count 200
		// give 100, so 90 bytes from blob[10] are written and count becomes 110.
		if (count + prevCount < frameLength)
			totalRead = count + prevCount;
		else
			totalRead = frameLength;
		
		if (totalRead > prevCount) {
			dest.write(blob, prevCount, totalRead - prevCount);
			count -= (totalRead - prevCount);
		} else if (prevCount - totalRead > 0) {
			readBlock(blob, 0, 0, prevCount - totalRead, inputStream);
		}
		
		currRead = totalRead;
		while (count > 0) {
			if (count > blob.length)
				currRead = inputStream.read(blob);
			else
				currRead = inputStream.read(blob, 0, count);

			if (currRead < 0) {
				return currRead; 
			} else {
				dest.write(blob, 0, currRead);
			}
			count -= currRead;
		}
		
		return currRead;
	}
	
	public void parse(StreamBuffer dest, byte []data) {
		
	}
	
	public void parse(StreamBuffer dest, byte []data, FrameConfig config) {
		parse(dest, data);
	}
}
