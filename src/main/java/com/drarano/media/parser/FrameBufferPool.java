/*
 * Keeps ten 20480-byte FrameBuffers moving between two fair, bounded queues. acquire takes an
 * empty buffer from the free queue, offerReady hands a filled one to the ready queue, and
 * takeReady waits up to five seconds for one. release clears a buffer and returns it to the free
 * queue. drain moves ready buffers back to free until a poll returns nothing.
 */
package com.drarano.media.parser;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class FrameBufferPool {

	private int capacity;
	
	public FrameBufferPool() {
		capacity = 10;
		freeBuffers = new ArrayBlockingQueue<FrameBuffer>(capacity, true);
		readyBuffers = new ArrayBlockingQueue<FrameBuffer>(capacity, true);
		
		for (int i=0; i<capacity; ++i) {
			freeBuffers.add(new FrameBuffer(ByteBuffer.allocate(20480)));
		}
	}
	
	public ArrayBlockingQueue<FrameBuffer> freeBuffers;
	public ArrayBlockingQueue<FrameBuffer> readyBuffers;
	
	final public boolean release(FrameBuffer buffer) {
		boolean status = false;
		if (buffer != null) {
			buffer.data.clear();
			try {
				status = freeBuffers.add(buffer);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return status;
	}
	
	final public boolean offerReady(FrameBuffer buffer) {
		boolean status = false;
		try {
			status = readyBuffers.add(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}
	
	final public FrameBuffer acquire() throws InterruptedException {
		// Waits only 5 nanoseconds, so this returns null almost at once when no free buffer is
		// left.
		return freeBuffers.poll(5, TimeUnit.NANOSECONDS);
	}
	
	final public synchronized FrameBuffer takeReady() throws InterruptedException {
		return readyBuffers.poll(5, TimeUnit.SECONDS);
	}
	
	final public void drain() {
		FrameBuffer buffer;
		do {
			buffer = null;
			try {
				buffer = takeReady();
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
			if (buffer != null)
				release(buffer);
		} while (buffer != null);
	}
}
