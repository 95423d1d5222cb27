/*
 * Splits a byte stream into frames marked by the four bytes 0, 0, 0, 1. fillBuffer reads up to
 * 4096 bytes at a time into a FrameBuffer until it has found one start code and the next. It then
 * leaves only the bytes between them in the buffer. Up to 4096 bytes from the second code onward
 * are kept in its own buffer and written first on the next call. It returns -1 at end of stream,
 * or once 102400 bytes have gathered without a complete frame.
 */
package com.drarano.media.parser;

import com.drarano.media.util.ByteUtils;
import com.drarano.app.DebugLog;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class StreamFrameReader extends FrameParser {
	
	private byte []buffer = new byte[4096];
	private int pendingLength = -1;
	
	
	public StreamFrameReader() {
	}
	
	/**
	 * Scans from offset for the first index where a big-endian int reads 1, then restores the
	 * buffer position before returning. Too few written bytes past offset gives -1.
	 */
	private static int findStartCode(FrameBuffer dest, int offset) {
		ByteBuffer srcBuf = dest.data;
		
		int previousPositon = srcBuf.position();
		int limit = srcBuf.limit();
		
		if (previousPositon <= 4 || previousPositon - offset < 4)
			return -1;
		
		for (int i=offset; i<previousPositon && limit - i >= 4 ;++i) {
			srcBuf.position(i);
			if (srcBuf.get() == 0) {
				srcBuf.position(i);
				if (srcBuf.getInt() == 1) {
					srcBuf.position(previousPositon);
					return i;
				}
			} else {
				srcBuf.position(i);
			}
		}
		srcBuf.position(previousPositon);

		return -1;
	}
	
	
	public final int fillBuffer(FrameBuffer dest, byte []tmp, int offset, int size, int length, InputStream input) throws IOException {
		int startSample = -1;
		int startCode = -1;
		int searchFrom = 0;
		
		while (dest.data.position() < 102400) {
			if (pendingLength > 0) {
				// there is data waiting to be processed
				dest.write(buffer, 0, pendingLength);
			} else {
				int amount = ByteUtils.readFully(input, buffer, 0, buffer.length);
				if (amount < 0) 
					return -1;
				dest.write(buffer, 0, amount);
			}
			
			if (startSample == -1) {
				// No start
				startSample = findStartCode(dest, searchFrom);
				// Starting the next search four bytes back lets it find a start code split across
				// two reads.
				if (dest.data.position() > 4)
					searchFrom = dest.data.position()-4;
			}

			if (startSample != -1 && startSample + 4 < dest.data.position() && startCode == -1) {
				// No end
				startCode = findStartCode(dest, startSample + 4) ;
				searchFrom = dest.data.position()-4;
			}
			
			pendingLength = -1;
			byte []hold = null;
			
			if (startSample != -1 && startCode != -1) {
				// start && end found
				pendingLength = dest.data.position() - startCode;
				if (pendingLength <= 0) {
					continue;
				}
				
				try {
					hold = new byte[startCode - startSample];
					System.arraycopy(dest.data.array(), startSample, hold, 0, hold.length);
					
					if (pendingLength > buffer.length)
						pendingLength = buffer.length;
					System.arraycopy(dest.data.array(), startCode, buffer, 0, pendingLength);
				} catch (Exception e) {
					DebugLog.formatMessage(e.getMessage());
				}
			}
			
			if (hold == null) {
				continue;
			} else {
				dest.data.clear();
				dest.data.put(hold);
				
				dest.data.position(hold.length);
				dest.data.position();
				return hold.length;
			}
		}
		
		return -1;
	}

}
