package com.solsalix.unify.fragment.camLiveView.liveview;

import com.drarano.framework.camera.control.device.WhiteLightController;
import com.drarano.solsalix.core.EventType;

final class CamLiveViewFragment$17 implements WhiteLightController.WhiteLightCallback {
    final CamLiveViewFragment this$0;

    CamLiveViewFragment$17(CamLiveViewFragment a_) {
        this.this$0 = a_;
    }

    /**
     * Saves the white light value first, then posts it as the message's what with the WHITELIGHT
     * type.
     */
    public final void onWhiteLightChanged(int val) {
        this.this$0.cameraInfo2.whiteLight = val;
        this.this$0.audioHandler.sendMessage(this.this$0.audioHandler.obtainMessage(val, EventType.WHITELIGHT));
    }
}
