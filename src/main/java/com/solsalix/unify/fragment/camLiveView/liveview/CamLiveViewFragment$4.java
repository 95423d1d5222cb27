package com.solsalix.unify.fragment.camLiveView.liveview;

import com.drarano.framework.camera.control.WirelessController;
import com.drarano.solsalix.core.EventType;

final class CamLiveViewFragment$4 implements WirelessController.WirelessConfigCallback {
    final CamLiveViewFragment this$0;

    CamLiveViewFragment$4(CamLiveViewFragment a_) {
        this.this$0 = a_;
    }

    /**
     * ptzEnabled is stored before the message is posted and the controls are refreshed, so both
     * see the new access state.
     */
    public final void onConfigResult(boolean _accessiable) {
        CamLiveViewFragment.resetPtzState(this.this$0);
        this.this$0.cameraInfo2.ptzEnabled = _accessiable;
        this.this$0.audioHandler.sendMessage(this.this$0.audioHandler.obtainMessage(16, EventType.PTZ_ACTION));
        this.this$0.refreshControls();
    }
}
