/*
 * Forwards every completion to the fragment's onLiveViewReady and ignores the success flag, so the
 * fragment proceeds whether or not the action succeeded.
 */
package com.solsalix.unify.fragment.camLiveView.liveview;

import com.drarano.framework.camera.control.WirelessController;

final class LiveViewReadyListener implements WirelessController.WirelessCallback {

    final CamLiveViewFragment fragment;

    LiveViewReadyListener(CamLiveViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAction(boolean success) {
        fragment.onLiveViewReady();
    }
}
