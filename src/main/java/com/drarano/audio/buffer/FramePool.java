/*
 * Recycles Frames between two fair, bounded queues. Producers take empty frames with obtainFrame
 * and hand them over with submitFilled; consumers pull them with takeFilled and give them back
 * with returnFrame, which resets them first. Both waits give up after 5 seconds and return null,
 * and a full queue makes the add methods log and return false instead of throwing.
 */
package com.drarano.audio.buffer;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 内存帧管理器 -- Frame缓存处理
 * 
 */
public final class FramePool {
	public ArrayBlockingQueue<Frame> freeFrames;
	private ArrayBlockingQueue<Frame> filledFrames;
	private int poolSize = 5;

	/**
	 * 构造
	 */
	public FramePool() {
		freeFrames = new ArrayBlockingQueue<Frame>(poolSize, true);
		filledFrames = new ArrayBlockingQueue<Frame>(poolSize, true);

		for (int i = 0; i < poolSize; i++) {
			// The default pool holds five frames of 20480 bytes each.
			int ration_wave_frame_size = (10 * 1024 * 2);
			freeFrames.add(new Frame(ByteBuffer.allocate(ration_wave_frame_size)));
		}
	}
	
	/**
	 * 构造
	 */
	public FramePool(byte x) {
		// This variant holds 128 frames of 1024 bytes each; the byte argument is ignored.
		poolSize = 128;

		freeFrames = new ArrayBlockingQueue<Frame>(poolSize, true);
		filledFrames = new ArrayBlockingQueue<Frame>(poolSize, true);

		for (int i = 0; i < poolSize; i++) {
			int ration_wave_frame_size = (1024);
			freeFrames.add(new Frame(ByteBuffer.allocate(ration_wave_frame_size)));
		}
	}

	public final boolean returnFrame( Frame frame ) {
		frame.reset();
		boolean isAdded = true;
		try {
			isAdded = freeFrames.add(frame);
		} catch (Exception e) {
			isAdded = false;
			e.printStackTrace();
		}
		return isAdded;
	}

	public final boolean submitFilled( Frame frame ) {
		boolean isAdded = true;
		try {
			isAdded = filledFrames.add(frame);
		} catch (Exception e) {
			isAdded = false;
			e.printStackTrace();
		}
		return isAdded;
	}

	public final Frame obtainFrame() {
		Frame result = null;
		try {
			// Returns null after 5 s without a free frame, or on interrupt, in which case the
			// interrupt flag is restored for the caller.
			result = freeFrames.poll(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			result = null;
			Thread.currentThread().interrupt();
			e.printStackTrace();
		}
		return result;
	}

	public final synchronized Frame takeFilled() {
		Frame result = null;
		try {
			result = filledFrames.poll(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			result = null;
			Thread.currentThread().interrupt();
			e.printStackTrace();
		}
		return result;
	}
}
