/*
 * Closes SubscriptionFragment's current dialog when a view in it is clicked and ignores item
 * clicks. It is used for the failed-receipt popup.
 */
package com.solsalix.unify.fragment.about;

import android.view.View;
import android.widget.AdapterView;

import com.drarano.framework.ui.dialog.CustomDialog;

final class DismissDialogListener implements CustomDialog.ClickListener {
	final SubscriptionFragment fragment;

	DismissDialogListener(SubscriptionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onViewClick(View v) {
		fragment.dialog.dismiss();
	}

	@Override
	public void onItemClick2(AdapterView<?> parent, int position) {

	}
}
