package com.solsalix.unify.fragment.camLiveView.liveview;

import com.drarano.framework.camera.control.AudioController;
import com.drarano.solsalix.core.EventType;

final class CamLiveViewFragment$2 implements AudioController.AudioDoneCallback {
    final CamLiveViewFragment this$0;

    CamLiveViewFragment$2(CamLiveViewFragment a_) {
        this.this$0 = a_;
    }

    /**
     * Always resets audioState to 1. audioEnabled is cleared only when the talk session was not
     * started by triggerBy.
     */
    public final void onDone() {
        this.this$0.cameraInfo2.audioState = 1;
        if (!this.this$0.audioManager.talkSession.triggerBy) {
            this.this$0.audioManager.audioEnabled = false;
        }
        this.this$0.audioHandler.sendMessage(this.this$0.audioHandler.obtainMessage(1, EventType.DGTALKIE));
    }
}
