package com.drarano.solsalix.recordLib;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Encodes the recorded WAV audio to AAC (ADTS) with MediaCodec, and merges it with the recorded
 * video into one MP4 with MediaMuxer.
 */
public class AacEncoder {
	private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000};
	private final int sampleRate;
	private final int bitRate;
	private final int channels;

	public AacEncoder(int sampleRate, int bitRate, int channels) {
		this.sampleRate = sampleRate;
		this.bitRate = bitRate;
		this.channels = channels;
	}

	/** Returns 0 when aacPath holds the encoded audio, -1 otherwise. */
	public int encodeAac(File wav, String aacPath) {
		MediaCodec codec = null;
		try (InputStream in = new FileInputStream(wav); OutputStream out = new FileOutputStream(aacPath)) {
			MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
			format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
			format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
			codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
			codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			codec.start();
			in.skip(44); // WAV header
			byte[] pcm = new byte[2048];
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			boolean inputDone = false;
			long presentationUs = 0;
			while (true) {
				if (!inputDone) {
					int index = codec.dequeueInputBuffer(10000);
					if (index >= 0) {
						ByteBuffer buf = codec.getInputBuffer(index);
						buf.clear();
						int n = in.read(pcm, 0, Math.min(pcm.length, buf.remaining()));
						if (n <= 0) {
							codec.queueInputBuffer(index, 0, 0, presentationUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							inputDone = true;
						} else {
							buf.put(pcm, 0, n);
							codec.queueInputBuffer(index, 0, n, presentationUs, 0);
							presentationUs += 1000000L * n / (2L * channels * sampleRate);
						}
					}
				}
				int outIndex = codec.dequeueOutputBuffer(info, 10000);
				if (outIndex >= 0) {
					if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
						byte[] frame = new byte[info.size];
						ByteBuffer buf = codec.getOutputBuffer(outIndex);
						buf.position(info.offset);
						buf.get(frame);
						out.write(adtsHeader(frame.length));
						out.write(frame);
					}
					codec.releaseOutputBuffer(outIndex, false);
					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
						break;
				}
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			if (codec != null)
				codec.release();
		}
	}

	/** ADTS header for one AAC-LC frame of the given payload length. */
	byte[] adtsHeader(int payloadLength) {
		int len = payloadLength + 7;
		int freqIndex = 11;
		for (int i = 0; i < SAMPLE_RATES.length; i++)
			if (SAMPLE_RATES[i] == sampleRate)
				freqIndex = i;
		return new byte[] {(byte) 0xFF, (byte) 0xF1, (byte) ((1 << 6) | (freqIndex << 2) | (channels >> 2)),
				(byte) (((channels & 3) << 6) | (len >> 11)), (byte) ((len >> 3) & 0xFF), (byte) (((len & 7) << 5) | 0x1F), (byte) 0xFC};
	}

	/** Writes the video track of videoMp4 and the AAC audio into outPath; returns 0 on success. */
	public static int mergeAudioTracks(String videoMp4, String aacPath, String outPath) {
		MediaMuxer muxer = null;
		try {
			muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			MediaExtractor video = new MediaExtractor();
			video.setDataSource(videoMp4);
			MediaExtractor audio = new MediaExtractor();
			audio.setDataSource(aacPath);
			video.selectTrack(0);
			audio.selectTrack(0);
			int videoTrack = muxer.addTrack(video.getTrackFormat(0));
			int audioTrack = muxer.addTrack(audio.getTrackFormat(0));
			muxer.start();
			copySamples(video, muxer, videoTrack);
			copySamples(audio, muxer, audioTrack);
			video.release();
			audio.release();
			muxer.stop();
			return 0;
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			return -1;
		} finally {
			if (muxer != null)
				muxer.release();
		}
	}

	private static void copySamples(MediaExtractor extractor, MediaMuxer muxer, int track) {
		ByteBuffer buf = ByteBuffer.allocate(512 * 1024);
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		while ((info.size = extractor.readSampleData(buf, 0)) >= 0) {
			info.offset = 0;
			info.presentationTimeUs = extractor.getSampleTime();
			info.flags = extractor.getSampleFlags();
			muxer.writeSampleData(track, buf, info);
			extractor.advance();
		}
	}
}
