package com.solsalix.unify.fragment.policy;

import android.view.View;
import android.widget.AdapterView;

import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.setup.PowerOnFragment;

/**
 * The recovery dialog closes on either button. Only the right button opens the power-on flow.
 */
final class DeviceInfoFragment$36 implements CustomDialog.ClickListener {
    final DeviceInfoFragment this$0;
    
    DeviceInfoFragment$36(final DeviceInfoFragment this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public final void onViewClick(final View view) {
        this.this$0.recoveryOfflineDialog.dismiss();
        if (view.getId() == R.id.buttonRight) {
            final DeviceInfoFragment this$0 = this.this$0;
            try {
                final PowerOnFragment powerOnFragment = new PowerOnFragment();
                // The fragment is the power-on page's callback.
                powerOnFragment.callback = this$0;
                // Listeners are removed before the new page opens, so this fragment gets no router
                // or device events while covered. devManager may be null.
                this$0.openApiCtrl.removeListener(this$0.routerListener);
                if (this$0.devManager != null) {
                    this$0.devManager.removeListener(this$0.deviceListener);
                }
                this$0.addFragmentWithAnim(powerOnFragment, "PowerOn", R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    @Override
    public final void onItemClick2(final AdapterView<?> adapterView, final int n) {
    }
}
