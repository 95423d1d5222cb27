/*
 * Converts 16-bit little-endian PCM byte pairs into one 8-bit G.711 code per sample, using either
 * a mu-law or an A-law encoder chosen once per converter. The two encoders are shared static
 * instances without fields.
 */
package com.drarano.audio.codec;

public final class CodecConverter  {
	private static SampleCodec primaryCodec=new PrimaryCodec();
	private static SampleCodec fallbackCodec=new FallbackCodec();
	private SampleCodec activeCodec;
	public CodecConverter(int type){
		activeCodec=null;
		// Any type other than CodecType.PRIMARY selects the A-law encoder.
		activeCodec=(type==CodecType.PRIMARY?primaryCodec:fallbackCodec);
	}
	/**
	 * Writes one output byte per input pair into dst from index 0 and returns the pair count, or
	 * -1 when srcLen is zero or negative; e.g. srcLen 4 fills dst[0..1] and returns 2. The loop
	 * assumes an even srcLen, and dst needs at least srcLen/2 bytes.
	 */
	public final int convert(byte[] src, int srcLen, byte[] dst){
		int lastBytes=-1;
		if(srcLen>0){
			lastBytes=0;
			for(int k=0,h=0;k<srcLen;k+=2,h++){
				lastBytes++;
				// The low byte is masked but the high byte keeps its sign, so the short cast keeps
				// the sample's sign; e.g. bytes 0x00,0x80 give -32768.
				int value=(src[k]&0xff)|(src[k+1]<<8);
				dst[h]=(byte)activeCodec.convertSample((short)value);
			}
		}
		return lastBytes;
	}

	interface SampleCodec {
		int convertSample(short pcm);
	}

	/** G.711 mu-law encoder. */
	static final class PrimaryCodec implements SampleCodec {
		public int convertSample(short pcm) {
			int sign = (pcm >> 8) & 0x80;
			// Negating -32768 in int gives 32768, which the next line clips to 32635.
			int v = sign != 0 ? -pcm : pcm;
			if (v > 32635) v = 32635;
			v += 0x84;
			int exp = 7;
			// The mask walks down from bit 14 while exp falls from 7, so exp marks the highest set
			// bit; e.g. pcm 1000 biases to 1132, whose top bit is 10, so exp 3, mant (1132>>6)&15
			// = 1, and the result is ~0x31&0xff = 0xCE.
			for (int mask = 0x4000; (v & mask) == 0 && exp > 0; mask >>= 1) exp--;
			int mant = (v >> (exp + 3)) & 0x0f;
			return ~(sign | (exp << 4) | mant) & 0xff;
		}
	}

	/** G.711 A-law encoder. */
	static final class FallbackCodec implements SampleCodec {
		public int convertSample(short pcm) {
			// Here the sign bit is 0x80 for non-negative input, and negative input is negated.
			int sign = (~pcm >> 8) & 0x80;
			int v = sign == 0 ? -pcm : pcm;
			if (v > 32635) v = 32635;
			int r;
			// Magnitudes below 256 use v>>4 directly; larger ones get exp from 7 down to 1. E.g. v
			// 1000 has top bit 9, so exp 2 and mant 15, giving r 0x2F, then (0x2F|0x80)^0x55 =
			// 0xFA.
			if (v >= 256) {
				int exp = 7;
				for (int mask = 0x4000; (v & mask) == 0 && exp > 1; mask >>= 1) exp--;
				r = (exp << 4) | ((v >> (exp + 3)) & 0x0f);
			} else {
				r = v >> 4;
			}
			return (r | sign) ^ 0x55;
		}
	}
}
