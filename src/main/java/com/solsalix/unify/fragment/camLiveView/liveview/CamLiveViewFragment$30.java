package com.solsalix.unify.fragment.camLiveView.liveview;

import android.view.View;
import android.widget.AdapterView;

import com.drarano.framework.ui.dialog.CustomDialog;

final class CamLiveViewFragment$30 implements CustomDialog.ClickListener {
    final CamLiveViewFragment this$0;
    /**
     * Always true, so dismissing the dialog also closes the view.
     */
    final boolean finishOnDismiss = true;

    CamLiveViewFragment$30(CamLiveViewFragment a_) {
        this.this$0 = a_;
    }

    /**
     * Sets closeRequested before finishView so the close is already flagged when finishView runs.
     */
    public final void onViewClick(View view) {
        this.this$0.alertDialog.dismiss();
        if (this.finishOnDismiss) {
            this.this$0.closeRequested = true;
            this.this$0.finishView();
        }
    }

    public final void onItemClick2(AdapterView<?> adapterView, int position) {
    }
}
