package com.drarano.audio.codec;

/**
 * G.711 codec choice (PRIMARY = mu-law, TALKBACK = A-law) and mu-law to 16-bit PCM decoding.
 */
public final class CodecType {
	public static final int PRIMARY = 0;
	public static final int TALKBACK = 1;

	/** Decodes srcLen mu-law bytes into little-endian 16-bit samples in dst; returns the bytes written. */
	public static int convert(byte[] src, int srcLen, byte[] dst) {
		for (int i = 0; i < srcLen; i++) {
			int u = ~src[i] & 0xff;
			int t = (((u & 0x0f) << 3) + 0x84) << ((u & 0x70) >> 4);
			int s = (u & 0x80) != 0 ? 0x84 - t : t - 0x84;
			dst[i * 2] = (byte) s;
			dst[i * 2 + 1] = (byte) (s >> 8);
		}
		return srcLen * 2;
	}
}
