/*
 * Wraps a ByteBuffer as a reusable chunk of audio bytes. write appends and swaps in a larger heap
 * buffer when the bytes would reach capacity, while reset and fill rewind it.
 */
package com.drarano.audio.buffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 每帧数据， 方便用户复用
 * 
 */
public final class Frame{
	public ByteBuffer data;
	
	public Frame(ByteBuffer data) {
		this.data = data;
	}   
	
	int startOffset;
	int byteCount;

    public final void write(byte[] buffer, int startOffset, int byteCount)
    {
    	if( startOffset == -1 || byteCount == -1 )
    		return;
    	
    	// The test is strict less-than, so a write that exactly fills capacity, such as 1024 bytes
    	// into an empty 1024-byte buffer, takes the growth branch.
    	if( data.position() + byteCount < data.capacity() )
    	{
    		data.put(buffer, startOffset, byteCount);
    	}
    	else if( data.position() + byteCount >= data.capacity() )
    	{
    		ByteBuffer dst = ByteBuffer.allocate( data.position() + byteCount );
    		dst.put(data.array(), 0, data.position());
    		dst.put(buffer, startOffset, byteCount);
    		
    		reset();
    		
    		this.data = dst;
    	}
    }
    
    public final void reset()
    {
	    ((Buffer) data).clear();
    }
    
    public final void fill(byte[] buffer)
    {
	    ((Buffer) data).clear();
	    data.put(buffer);
    }
}
