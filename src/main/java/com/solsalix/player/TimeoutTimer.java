package com.solsalix.player;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Reports streamId to the listener once, secs seconds after creation, unless cancelled.
 */
public final class TimeoutTimer {
	public final int streamId;
	private final Timer timer = new Timer(true);

	public TimeoutTimer(final int id, final TimeoutListener listener, int secs) {
		streamId = id;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				listener.onTimeout(id);
			}
		}, secs * 1000L);
	}

	public final void cancel() {
		timer.cancel();
	}
}
