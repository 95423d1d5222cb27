package com.solsalix.player;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Microphone capture for two-way audio: 8 kHz mono 16-bit PCM handed to the listener until
 * stopped is set.
 */
public final class AudioCapture implements Runnable {
	public AudioRecord audioRecord;
	public volatile boolean stopped = true;
	private final AudioDataListener listener;
	private final RecorderStopListener stopListener;
	private final int bufferSize;

	public AudioCapture(AudioDataListener listener, RecorderStopListener stopListener) {
		this.listener = listener;
		this.stopListener = stopListener;
		bufferSize = Math.max(AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 1024);
		try {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		} catch (RuntimeException e) {
			audioRecord = null;
		}
	}

	public final boolean isRecording() {
		return audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED;
	}

	@Override
	public final void run() {
		byte[] buffer = new byte[bufferSize];
		while (!stopped) {
			int n = audioRecord.read(buffer, 0, buffer.length);
			if (n > 0)
				listener.onAudioData(buffer, n);
		}
		audioRecord.stop();
		audioRecord.release();
		if (stopListener != null)
			stopListener.onStopped();
	}
}
