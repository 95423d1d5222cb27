package com.drarano.Decoder.Video;

/**
 * Video display settings: the scale type names the decoder a view uses.
 */
public final class VideoConfig {
	public static final class ScaleType {
		public static final int DEFAULT = DecoderFactory.DecoderType.MJPEG;
	}
}
