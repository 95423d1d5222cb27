// Stand-in for the native H.264+AAC-to-MP4 muxer com.drarano.sw1.utils.hhaa (not in the tree): muxes through Android's MediaMuxer.
package com.drarano.sw1.utils;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class hhaa {
	/** Raw Annex-B H.264 file (and optional AAC file) to MP4; returns 0 on success, -1 on failure. */
	public int laK5foWN(String videoPath, String audioPath, String outPath, int width, int height, int durationSec) {
		MediaMuxer muxer = null;
		try {
			byte[] h264 = Files.readAllBytes(new File(videoPath).toPath());
			List<int[]> nals = new ArrayList<>();
			int start = -1;
			for (int i = 0; i + 3 < h264.length; i++) {
				if (h264[i] == 0 && h264[i + 1] == 0 && h264[i + 2] == 0 && h264[i + 3] == 1) {
					if (start >= 0)
						nals.add(new int[] {start, i});
					start = i;
					i += 3;
				}
			}
			if (start < 0)
				return -1;
			nals.add(new int[] {start, h264.length});
			MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
			List<int[]> frames = new ArrayList<>();
			for (int[] nal : nals) {
				int type = h264[nal[0] + 4] & 0x1f;
				if (type == 7)
					format.setByteBuffer("csd-0", ByteBuffer.wrap(h264, nal[0], nal[1] - nal[0]).slice());
				else if (type == 8)
					format.setByteBuffer("csd-1", ByteBuffer.wrap(h264, nal[0], nal[1] - nal[0]).slice());
				else if (type == 1 || type == 5)
					frames.add(nal);
			}
			muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			int videoTrack = muxer.addTrack(format);
			MediaExtractor audio = null;
			int audioTrack = -1;
			if (audioPath != null && audioPath.length() > 0 && new File(audioPath).exists()) {
				audio = new MediaExtractor();
				audio.setDataSource(audioPath);
				audio.selectTrack(0);
				audioTrack = muxer.addTrack(audio.getTrackFormat(0));
			}
			muxer.start();
			long frameUs = frames.isEmpty() ? 0 : Math.max(1, durationSec) * 1000000L / frames.size();
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			for (int i = 0; i < frames.size(); i++) {
				int[] f = frames.get(i);
				info.set(0, f[1] - f[0], i * frameUs, (h264[f[0] + 4] & 0x1f) == 5 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
				muxer.writeSampleData(videoTrack, ByteBuffer.wrap(h264, f[0], f[1] - f[0]).slice(), info);
			}
			if (audio != null) {
				ByteBuffer buf = ByteBuffer.allocate(64 * 1024);
				while ((info.size = audio.readSampleData(buf, 0)) >= 0) {
					info.offset = 0;
					info.presentationTimeUs = audio.getSampleTime();
					info.flags = audio.getSampleFlags();
					muxer.writeSampleData(audioTrack, buf, info);
					audio.advance();
				}
				audio.release();
			}
			muxer.stop();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			if (muxer != null)
				muxer.release();
		}
	}
}
