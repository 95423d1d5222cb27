/*
 * Closes the fragment's shared alert dialog when the dialog's third button is pressed and ignores
 * list-item clicks. ActionHandler attaches it to the timeout alert it builds.
 */
package com.solsalix.unify.fragment.camLiveView.liveview;

import android.view.View;
import android.widget.AdapterView;

import com.drarano.framework.ui.dialog.CustomDialog;

final class AlertDismissListener implements CustomDialog.ClickListener {

	final SoundDetectionFragment fragment;

	AlertDismissListener(SoundDetectionFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void onViewClick(View view) {
		if ((Integer) view.getTag() == CustomDialog.ID_THIRD) {
			fragment.alertDialog.dismiss();
		}
	}

	@Override
	public void onItemClick2(AdapterView<?> adapterView, int position) {

	}
}
