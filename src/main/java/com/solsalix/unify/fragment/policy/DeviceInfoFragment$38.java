package com.solsalix.unify.fragment.policy;

import android.view.View;
import android.widget.AdapterView;

import com.drarano.framework.ui.dialog.CustomDialog;

/**
 * Reset confirmation. The checks are separate, but a tag can match only one of them.
 */
final class DeviceInfoFragment$38 implements CustomDialog.ClickListener {
    final DeviceInfoFragment this$0;
    
    DeviceInfoFragment$38(final DeviceInfoFragment this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public final void onViewClick(final View view) {
        if ((int)view.getTag() == CustomDialog.ID_SECOND) {
            this.this$0.resetDialog.dismiss();
        }
        if ((int)view.getTag() == CustomDialog.ID_FIRST) {
            this.this$0.resetDialog.dismiss();
            // Reset runs only after the dialog is dismissed.
            this.this$0.doReset();
        }
    }
    
    @Override
    public final void onItemClick2(final AdapterView<?> adapterView, final int n) {
    }
}
