package com.solsalix.unify.fragment.camLiveView.liveview;

import com.drarano.framework.camera.control.WirelessController;

final class CamLiveViewFragment$3 implements WirelessController.ModeCallback {
    final CamLiveViewFragment this$0;

    CamLiveViewFragment$3(CamLiveViewFragment a_) {
        this.this$0 = a_;
    }

    /**
     * modeEnabled is stored before refreshControls, so the controls are rebuilt from the new mode.
     */
    public final void onModeChanged(boolean modeEnabled) {
        CamLiveViewFragment.resetWirelessState(this.this$0);
        this.this$0.modeEnabled = modeEnabled;
        this.this$0.refreshControls();
    }
}
