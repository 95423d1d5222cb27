package com.solsalix.unify.fragment.camLiveView.common;

/**
 * Live-view settings shared by the live-view screens.
 */
public final class LiveViewConfig {

	/** Wait-dialog time-out in ms, the same as WaitDialogManager's default. */
	public static final int WAIT_TIMEOUT = 180000;

	private LiveViewConfig() {
	}
}
