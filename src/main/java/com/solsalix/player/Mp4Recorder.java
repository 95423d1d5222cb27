package com.solsalix.player;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records a live stream's H.264 access units into an MP4 file. The video track is added at the
 * first access unit that carries SPS and PPS.
 */
public final class Mp4Recorder {
	public MediaMuxer muxer;
	public AudioEncoder audioEncoder;
	private final int width;
	private final int height;
	private int videoTrack = -1;
	private long startNs;

	public Mp4Recorder(int width, int height, String path) {
		this.width = width;
		this.height = height;
		try {
			muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		} catch (IOException e) {
			muxer = null;
		}
	}

	public final synchronized void writeVideo(byte[] au) {
		if (muxer == null)
			return;
		if (videoTrack < 0) {
			ByteBuffer sps = nal(au, 7);
			ByteBuffer pps = nal(au, 8);
			if (sps == null || pps == null)
				return;
			MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
			format.setByteBuffer("csd-0", sps);
			format.setByteBuffer("csd-1", pps);
			videoTrack = muxer.addTrack(format);
			muxer.start();
			startNs = System.nanoTime();
		}
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		info.set(0, au.length, (System.nanoTime() - startNs) / 1000, nal(au, 5) != null ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
		muxer.writeSampleData(videoTrack, ByteBuffer.wrap(au), info);
	}

	public final synchronized void stop() {
		if (muxer == null)
			return;
		if (videoTrack >= 0)
			muxer.stop();
		muxer.release();
		muxer = null;
	}

	/** The NAL unit of the given type in an Annex-B access unit, start code included. */
	static ByteBuffer nal(byte[] au, int type) {
		for (int i = 0; i + 4 < au.length; i++) {
			if (au[i] == 0 && au[i + 1] == 0 && au[i + 2] == 0 && au[i + 3] == 1 && (au[i + 4] & 0x1f) == type) {
				int end = i + 4;
				while (end + 3 < au.length && !(au[end] == 0 && au[end + 1] == 0 && au[end + 2] == 0 && au[end + 3] == 1))
					end++;
				if (end + 3 >= au.length)
					end = au.length;
				return ByteBuffer.wrap(au, i, end - i).slice();
			}
		}
		return null;
	}
}
