package com.drarano.audio.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class G711CodecTest {

	private static byte[] pcm(short... samples) {
		byte[] b = new byte[samples.length * 2];
		for (int i = 0; i < samples.length; i++) {
			b[2 * i] = (byte) samples[i];
			b[2 * i + 1] = (byte) (samples[i] >> 8);
		}
		return b;
	}

	@Test
	public void muLawTalkAudioDecodesBackCloseToSpeech() {
		short[] samples = {0, 100, -100, 1000, -1000, 12000, -12000, 32767, -32768};
		byte[] encoded = new byte[samples.length];
		assertEquals(samples.length, new CodecConverter(CodecType.PRIMARY).convert(pcm(samples), samples.length * 2, encoded));
		assertEquals((byte) 0xff, encoded[0]); // mu-law silence
		byte[] decoded = new byte[samples.length * 2];
		CodecType.convert(encoded, encoded.length, decoded);
		for (int i = 0; i < samples.length; i++) {
			int back = (short) ((decoded[2 * i] & 0xff) | (decoded[2 * i + 1] << 8));
			assertTrue(samples[i] + " -> " + back, Math.abs(back - samples[i]) <= Math.max(8, Math.abs(samples[i]) / 16));
		}
	}

	@Test
	public void talkbackUsesALaw() {
		byte[] encoded = new byte[2];
		new CodecConverter(CodecType.TALKBACK).convert(pcm((short) 0, (short) -8), 4, encoded);
		assertEquals((byte) 0xd5, encoded[0]);
		assertEquals((byte) 0x55, encoded[1]);
	}
}
