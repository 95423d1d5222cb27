package com.solsalix.unify.fragment.policy;

import android.view.View;
import android.widget.AdapterView;

import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.ui.dialog.DialogActions;
import com.drarano.omna.R;

/**
 * ID_SECOND cancels the reboot. ID_FIRST confirms it.
 */
final class DeviceInfoFragment$37 implements CustomDialog.ClickListener {
    final DeviceInfoFragment this$0;
    
    DeviceInfoFragment$37(final DeviceInfoFragment this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public final void onViewClick(final View view) {
        if ((int)view.getTag() == CustomDialog.ID_SECOND) {
            this.this$0.cancelDialog.dismiss();
        }
        else if ((int)view.getTag() == CustomDialog.ID_FIRST) {
            // Show the reboot countdown and go back once it finishes.
            this.this$0.cancelDialog.dismiss();
            // The countdown is created and started before the reboot request is sent. run2 returns
            // to the previous page when the countdown ends.
            this.this$0.actionBarTitle = ((BaseActivity)this.this$0.getActivity()).createControlByName(this.this$0.getString(R.string.rebooting), this.this$0.getString(R.string.seconds), new DialogActions.Action() {
                @Override
                public final void run2() {
                    DeviceInfoFragment$37.this.this$0.goBack();
                }
            });
            this.this$0.actionBarTitle.start();
            // Sends the reboot after the countdown has already begun.
            this.this$0.doSaveReboot();
        }
    }
    
    @Override
    public final void onItemClick2(final AdapterView<?> adapterView, final int n) {
    }
}
