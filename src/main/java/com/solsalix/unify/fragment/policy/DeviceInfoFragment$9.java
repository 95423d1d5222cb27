package com.solsalix.unify.fragment.policy;

import com.drarano.omna.R;

/**
 * Grays the anti-flicker title and disables only the group. The 50 and 60 Hz buttons keep their
 * state.
 */
final class DeviceInfoFragment$9 implements Runnable {
    final DeviceInfoFragment this$0;
    
    DeviceInfoFragment$9(final DeviceInfoFragment this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public final void run() {
        this.this$0.antiFlickerTitle.setTextColor(this.this$0.getResources().getColor(R.color.btn_grayout));
        this.this$0.flickerRadioGroup.setEnabled(false);
    }
}
