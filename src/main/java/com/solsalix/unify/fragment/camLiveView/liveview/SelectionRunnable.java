package com.solsalix.unify.fragment.camLiveView.liveview;

/**
 * Scrolls the timezone list to the selected entry.
 */
final class SelectionRunnable implements Runnable {
	final CamTimezoneFragment fragment;

	SelectionRunnable(CamTimezoneFragment frag) {
		this.fragment = frag;
	}

	@Override
	public final void run() {
		// Scrolls to the committed index, not the pending one.
		fragment.listView.setSelection(fragment.selectedIndex);
	}
}
