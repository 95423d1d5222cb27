// Stand-in for the native WAV-to-AAC converter com.drarano.sw1.utils.aacc (not in the tree): encodes through AacEncoder (MediaCodec).
package com.drarano.sw1.utils;

import com.drarano.solsalix.recordLib.AacEncoder;

import java.io.File;

public class aacc {
	/** WAV file to AAC (ADTS) file; returns 0 on success, -1 on failure. */
	public int dgOn7vEA(String wavPath, String aacPath, int sampleRate, int bitRate, int channels, int adts) {
		return new AacEncoder(sampleRate, bitRate, channels).encodeAac(new File(wavPath), aacPath);
	}
}
