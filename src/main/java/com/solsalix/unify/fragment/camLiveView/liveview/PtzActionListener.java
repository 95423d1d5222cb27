/*
 * Completion callback for PTZ commands that posts delayed messages to the fragment's audioHandler,
 * using the same logic as PresetMoveDoneCallback.
 */
package com.solsalix.unify.fragment.camLiveView.liveview;

import com.drarano.framework.camera.control.WirelessController;
import com.drarano.solsalix.core.EventType;

final class PtzActionListener implements WirelessController.WirelessCallback {

    final CamLiveViewFragment fragment;

    PtzActionListener(CamLiveViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAction(boolean success) {
        // On success report the PTZ action shortly; always re-arm the delayed end-of-action message.
        if (success) {
            fragment.audioHandler.sendMessageDelayed(fragment.audioHandler.obtainMessage(32, EventType.PTZ_ACTION), 20);
        }
        // Removing first keeps at most one message 65 pending, so after several quick moves it
        // fires 2000 ms after the last one.
        fragment.audioHandler.removeMessages(65);
        fragment.audioHandler.sendMessageDelayed(fragment.audioHandler.obtainMessage(65, EventType.PTZ_ACTION), 2000);
    }
}
