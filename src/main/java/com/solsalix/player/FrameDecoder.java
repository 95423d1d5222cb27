/*
 * Feeds encoded video frames from a shared queue into a MediaCodec and renders the decoded output
 * on a polling loop. The caller must assign codec and set stopped to false before run(). Otherwise
 * run() exits at once, or skips the loop and goes straight to shutdown. Each pass takes at most
 * one frame from the head of frames, locking on the vector, which producers must also lock on.
 * When the loop ends, the codec is stopped and released, and the callback is told that the video
 * player stopped.
 */
package com.solsalix.player;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.util.Vector;

public final class FrameDecoder implements Runnable {
	Vector<byte[]> frames = null;
	private PlayerStopListener callback = null;
	private VideoSink owner = null;

	MediaFormat format = null;
	/**
	 * Must be assigned before run(); if it is null, run() returns at once and the callback is
	 * never notified.
	 */
	MediaCodec codec = null;
	private MediaCodec.BufferInfo bufferInfo = null;
	/**
	 * Starts true, so the loop runs only if it is cleared beforehand; setting it true ends the
	 * loop after the current pass.
	 */
	boolean stopped = true;
	
	public FrameDecoder(Vector<byte[]> frames, PlayerStopListener callback, VideoSink owner) {
		this.frames = frames;
		this.callback = callback;
		this.owner = owner;
	}
	
	public final boolean isActive() {
		return !stopped;
	}
	
	@Override
	public final void run() {
		if (this.codec == null) {
			stopped = true;
			
			return;
		}
		
		ByteBuffer[] inputBuffers = null;
		int mTimeout = 10000;
		byte[] dataFrame = null;

		inputBuffers = codec.getInputBuffers();
		codec.getOutputBuffers();
		bufferInfo = new MediaCodec.BufferInfo();

		int inputIndex = -1;
		int outputIndex = -1;

		while (!stopped) {
			synchronized (frames) {
				if (frames.size() > 0) {
					dataFrame = frames.remove(0);					
				} else {
					dataFrame = null;
				}
			}

			if (dataFrame != null) {
				// A timeout of -1 blocks until the codec frees an input buffer.
				inputIndex = codec.dequeueInputBuffer(-1);
				ByteBuffer inputBuffer = inputBuffers[inputIndex];
				inputBuffer.clear();

				inputBuffer.put(dataFrame);

				codec.queueInputBuffer(inputIndex, 0, dataFrame.length, 0, 0);

				// Waits up to 10,000 microseconds (10 ms) for output; at most one output buffer is
				// drained per input frame.
				outputIndex = codec.dequeueOutputBuffer(bufferInfo, mTimeout);

				if (outputIndex >= 0) {
					switch (outputIndex) {

					case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
						codec.getOutputBuffers();
						break;

					case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
					case MediaCodec.INFO_TRY_AGAIN_LATER:
						break;

					default:
						if (!stopped) {
							// true renders the decoded buffer to the codec's output surface.
							codec.releaseOutputBuffer(outputIndex, true);
						}
						break;
					}
				}
			}

			// Sleeps 25 ms on every pass, so at most 40 frames per second (1000 / 25) are fed.
			SystemClock.sleep(25);
		}
		
		if (codec != null) {
			codec.stop();
			codec.release();
			codec = null;
		}
		
		if (callback != null) {
			callback.onPlayerStopped(PlayerType.PLAYER_TYPE_VIDEO_PLAYER.value);
		}
	}
}
