package com.solsalix.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.Vector;

/**
 * Plays a stream's audio (8 kHz mono 16-bit PCM) from its queue until stopped is set.
 */
public final class AudioPlayer implements Runnable {
	public AudioTrack audioTrack;
	public volatile boolean stopped = true;
	private final Vector<byte[]> queue;
	private final VideoRenderer owner;

	public AudioPlayer(Vector<byte[]> queue, VideoRenderer owner) {
		this.queue = queue;
		this.owner = owner;
		int size = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 1024), AudioTrack.MODE_STREAM);
	}

	public final boolean isPlaying() {
		return !stopped;
	}

	@Override
	public final void run() {
		while (!stopped) {
			byte[] data = null;
			synchronized (queue) {
				if (queue.size() > 0)
					data = queue.remove(0);
			}
			if (data != null)
				audioTrack.write(data, 0, data.length);
			else
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					break;
				}
		}
		audioTrack.stop();
		audioTrack.release();
		audioTrack = null;
		// A mute flagged this player to stop: the renderer drops it and takes audio again.
		if (owner.audioStopping) {
			owner.audioPlayer = null;
			owner.audioStopping = false;
		}
	}
}
