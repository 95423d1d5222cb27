/*
 * When run, calls setControlPanelVisible(false) on the held fragment; it holds no other state, so
 * one instance can be posted repeatedly.
 */
package com.solsalix.unify.fragment.camLiveView.liveview;

/**
 * Runnable that hides the control panel.
 */
final class HideControlsRunnable implements Runnable {

    final CamLiveViewFragment fragment;

    HideControlsRunnable(CamLiveViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.setControlPanelVisible(false);
    }
}
