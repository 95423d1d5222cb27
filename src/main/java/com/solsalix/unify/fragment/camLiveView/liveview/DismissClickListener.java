/*
 * Click listener that closes the CamTimezoneFragment's current alert dialog when any of its views
 * is clicked.
 */
package com.solsalix.unify.fragment.camLiveView.liveview;

import android.view.View;
import android.widget.AdapterView;

import com.drarano.framework.ui.dialog.CustomDialog;

/**
 * Dismisses the fragment's alert dialog.
 */
final class DismissClickListener implements CustomDialog.ClickListener {
	final CamTimezoneFragment fragment;

	DismissClickListener(CamTimezoneFragment frag) {
		this.fragment = frag;
	}

	@Override
	public final void onViewClick(final View view) {
		// Reads alertDialog at click time, so it closes whichever dialog the fragment holds then.
		fragment.alertDialog.dismiss();
	}

	@Override
	public final void onItemClick2(final AdapterView<?> parent, final int position) {
	}
}
