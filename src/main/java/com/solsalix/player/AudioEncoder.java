package com.solsalix.player;

import java.util.Vector;

/**
 * Audio samples queued for a recording's audio track.
 */
public final class AudioEncoder {
	public final Vector<byte[]> inputQueue = new Vector<byte[]>();
}
