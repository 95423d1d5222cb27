package com.solsalix.unify.fragment.camLiveView.liveview;

import com.drarano.framework.camera.control.DisplayModeController;
import com.drarano.solsalix.core.EventType;

final class CamLiveViewFragment$15 implements DisplayModeController.DisplayModeCallback {
    final CamLiveViewFragment this$0;

    CamLiveViewFragment$15(CamLiveViewFragment a_) {
        this.this$0 = a_;
    }

    /**
     * Same rule as the view mode callback: post only when both ready flags are set. Whichever
     * callback arrives second triggers the message.
     */
    public final void onDisplayModeChanged(int displayMode) {
        CamLiveViewFragment.resetDisplayModeState(this.this$0);
        this.this$0.cameraInfo2.displayMode = displayMode;
        if (this.this$0.viewModeReady && this.this$0.displayModeReady) {
            this.this$0.audioHandler.sendMessage(this.this$0.audioHandler.obtainMessage(this.this$0.cameraInfo2.displayMode, EventType.VIEWMODE));
        }
    }
}
