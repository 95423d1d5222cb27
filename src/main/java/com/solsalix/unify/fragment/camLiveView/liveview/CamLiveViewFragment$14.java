package com.solsalix.unify.fragment.camLiveView.liveview;

import com.drarano.framework.camera.control.DisplayModeController;
import com.drarano.solsalix.core.EventType;

final class CamLiveViewFragment$14 implements DisplayModeController.DisplayStatusCallback {
    final CamLiveViewFragment this$0;

    CamLiveViewFragment$14(CamLiveViewFragment a_) {
        this.this$0 = a_;
    }

    /**
     * The VIEWMODE message is posted only once viewModeReady and displayModeReady are both set,
     * and it carries displayMode, not viewMode, as its what.
     */
    public final void onViewModeChanged(int viewMode) {
        CamLiveViewFragment.resetViewModeState(this.this$0);
        this.this$0.cameraInfo2.viewMode = viewMode;
        if (this.this$0.viewModeReady && this.this$0.displayModeReady) {
            this.this$0.audioHandler.sendMessage(this.this$0.audioHandler.obtainMessage(this.this$0.cameraInfo2.displayMode, EventType.VIEWMODE));
        }
    }
}
