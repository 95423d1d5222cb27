package com.drarano.audio.buffer;

/**
 * Holds the last seen playback offsets extracted from frame metadata.
 */
public final class PlaybackPosition {
	/**
	 * The state is static and synchronized on the class, so every player shares one playback
	 * position.
	 */
	private static int seconds;
	private static int micros;
	private static int currentSeconds;
	private static int currentMicros;

	/** Store the latest playback second counter. */
	public static synchronized void setSeconds(int s) {
		seconds = s;
	}

	public static synchronized void setMicros(int m) {
		micros = m;
	}

	public static synchronized int getCurrentSeconds() {
		return seconds;
	}

	public static synchronized int getCurrentMicros() {
		return micros;
	}
}
