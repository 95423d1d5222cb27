package com.solsalix.unify.fragment.camLiveView.liveview;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class CamLiveViewFragment$31 implements DialogInterface.OnKeyListener {
    final CamLiveViewFragment this$0;
    final boolean finishOnDismiss = true;

    CamLiveViewFragment$31(CamLiveViewFragment a_) {
        this.this$0 = a_;
    }

    /**
     * keyCode 4 is KeyEvent.KEYCODE_BACK. Returning true consumes every key, so no other key
     * reaches the dialog.
     */
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == 4) {
            this.this$0.alertDialog.dismiss();
            if (this.finishOnDismiss) {
                this.this$0.closeRequested = true;
                this.this$0.finishView();
            }
        }
        return true;
    }
}
