/*
 * Byte helpers: a hex dump, unsigned conversion, and reading a stream until a buffer range is
 * filled.
 */
package com.drarano.media.util;

import java.io.IOException;
import java.io.InputStream;

public final class ByteUtils {

    public static String toHex(byte[] buf) {
        if (buf == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : buf) {
            sb.append(String.format("%02x" + " ", b));
        }
        return sb.toString();
    }
    
    public static int toUnsigned(byte b) {
    	// Adding 256 lifts negatives: -1 gives 255, while 5 gives 261 % 256 = 5.
    	return (b + 256) % 256;
    }
    
    public static int readFully(InputStream stream, byte[] buffer) throws IOException{
    	return readFully(stream, buffer, 0, buffer.length);
    }
    
    public static int readFully(InputStream stream, byte[] buffer, int off, int len) throws IOException {
    	if(stream == null || buffer == null){
			throw new IOException("stream or buffer is null!!!");
		}
    	int sum = 0;
    	for(; sum < len;){
    		// read may return fewer bytes than asked, so the loop goes on until len bytes arrive;
    		// end of stream returns -1 even after a partial read.
    		int ret = stream.read(buffer, sum + off, len - sum);
    		if(ret < 0){
    			return -1;
    		}else{
    			sum += ret;
    		}
    	}
    	return sum;
    }
}
