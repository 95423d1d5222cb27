package com.solsalix.unify.fragment.camLiveView.liveview;

import android.view.View;
import android.widget.AdapterView;

import com.drarano.framework.ui.dialog.CustomDialog;

final class CamLiveViewFragment$35 implements CustomDialog.ClickListener {
    final CamLiveViewFragment this$0;

    CamLiveViewFragment$35(CamLiveViewFragment a_) {
        this.this$0 = a_;
    }

    /**
     * The view tag must be an Integer; a missing or other tag fails the unboxing. ID_SECOND only
     * dismisses the dialog.
     */
    public final void onViewClick(View view) {
        if (((Integer) view.getTag()).intValue() == CustomDialog.ID_SECOND) {
            this.this$0.firmwareDialog.dismiss();
        } else if (((Integer) view.getTag()).intValue() == CustomDialog.ID_FIRST) {
            this.this$0.showLoading(false, "");
            this.this$0.firmwareDialog.dismiss();
            // When firmware is already current, the view closes and no upgrade value is stored.
            if (this.this$0.isFirmwareUpToDate()) {
                this.this$0.upgradeFinishRequested = true;
                this.this$0.finishView();
                return;
            }
            // String concatenation turns the version into text, and a null version becomes "null".
            String val = "" + this.this$0.camera.firmwareVersion;
            this.this$0.putActivityValue("id_firmwareupgrade", (Object) val);
        }
    }

    public final void onItemClick2(AdapterView<?> adapterView, int position) {
    }
}
