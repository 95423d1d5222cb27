package com.solsalix.unify.fragment.camLiveView.liveview;

import com.drarano.framework.camera.control.WirelessController;

final class LiveViewStateListener implements WirelessController.StateListener {

    final CamLiveViewFragment fragment;

    LiveViewStateListener(CamLiveViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onStateChanged(boolean enabled) {
        fragment.onLiveViewStateChanged();
        // controlEnabled is set before sendPtzActionIfReady, so that call sees the new state.
        fragment.controlEnabled = enabled;
        fragment.sendPtzActionIfReady();
    }
}
