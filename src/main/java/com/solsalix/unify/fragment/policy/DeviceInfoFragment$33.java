package com.solsalix.unify.fragment.policy;

import android.view.View;
import android.widget.AdapterView;

import com.drarano.framework.ui.dialog.CustomDialog;

/**
 * Both buttons only dismiss the alert dialog.
 */
final class DeviceInfoFragment$33 implements CustomDialog.ClickListener {
    final DeviceInfoFragment this$0;
    
    DeviceInfoFragment$33(final DeviceInfoFragment this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public final void onViewClick(final View view) {
        this.this$0.alertDialog.dismiss();
    }
    
    @Override
    public final void onItemClick2(final AdapterView<?> adapterView, final int n) {
    }
}
