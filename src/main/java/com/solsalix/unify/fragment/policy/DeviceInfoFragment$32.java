package com.solsalix.unify.fragment.policy;

import android.view.View;
import android.widget.AdapterView;

import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.omna.R;

/**
 * Two-button dialog that reports the choice as message 1002 with a boolean.
 */
final class DeviceInfoFragment$32 implements CustomDialog.ClickListener {
    final DeviceInfoFragment this$0;
    
    DeviceInfoFragment$32(final DeviceInfoFragment this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public final void onViewClick(final View view) {
        if (view.getId() == R.id.buttonLeft) {
            // Left sends false before dismissing.
            this.this$0.messageHandler.sendMessage(this.this$0.messageHandler.obtainMessage(1002, (Object)false));
            this.this$0.alertDialog.dismiss();
        }
        else if (view.getId() == R.id.buttonRight) {
            // Right dismisses first, sends true, then reloads the device data.
            this.this$0.alertDialog.dismiss();
            this.this$0.messageHandler.sendMessage(this.this$0.messageHandler.obtainMessage(1002, (Object)true));
            this.this$0.loadDeviceData();
        }
    }
    
    @Override
    public final void onItemClick2(final AdapterView<?> adapterView, final int n) {
    }
}
