package com.solsalix.unify.fragment.camLiveView.liveview;

import com.drarano.framework.camera.control.NightModeController;
import com.drarano.solsalix.core.EventType;

final class CamLiveViewFragment$11 implements NightModeController.NightModeCallback {
    final CamLiveViewFragment this$0;

    CamLiveViewFragment$11(CamLiveViewFragment a_) {
        this.this$0 = a_;
    }

    /**
     * Stores the new night mode before posting it, so the handler sees the value already saved in
     * cameraInfo2.
     */
    public final void onNightModeChanged(int val) {
        this.this$0.cameraInfo2.nightMode = val;
        this.this$0.audioHandler.sendMessage(this.this$0.audioHandler.obtainMessage(val, EventType.NIGHTMODE));
    }
}
