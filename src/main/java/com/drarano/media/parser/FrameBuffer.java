/*
 * Wraps a ByteBuffer that callers append raw bytes to, and swaps in a larger heap buffer whenever
 * a write would fill the current one.
 */
package com.drarano.media.parser;

import java.nio.ByteBuffer;

public final class FrameBuffer {

    public int length;
    public int offset;
    public ByteBuffer data;

    public FrameBuffer(ByteBuffer data) {
        this.data = data;
    }
    
    public final void write(byte []hold, int offset, int count) {
    	if (offset != -1 && count != -1) {
	    	if (this.data.position() + count < this.data.capacity()) {
	    		this.data.put(hold, offset, count);
	    	} else if (this.data.position() + count >= this.data.capacity()) {
	    		// grow the buffer to fit the new data
	    		ByteBuffer grown;
	    		// The new buffer is sized to exactly the old contents plus count, so it ends full
	    		// and the next write grows it again.
	    		grown = ByteBuffer.allocate(this.data.position() + count);
	    		grown.put(this.data.array(), 0, this.data.position());
	    		grown.put(hold, offset, count);
	    		this.data = grown;
	    	}
    	}
    }
    
}
