package com.solsalix.unify.fragment.camLiveView.liveview;

import com.drarano.framework.camera.control.WirelessController;
import com.drarano.solsalix.core.EventType;

/**
 * Callback invoked after PTZ move completes.
 */
final class PresetMoveDoneCallback implements WirelessController.WirelessCallback {

    final PresetItemClickListener listener;

    PresetMoveDoneCallback(PresetItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onAction(boolean success) {
        // On success report the PTZ action shortly; always re-arm the delayed end-of-action message.
        if (success) {
            listener.fragment.audioHandler.sendMessageDelayed(listener.fragment.audioHandler.obtainMessage(32, EventType.PTZ_ACTION), 20);
        }
        // Same timing as PtzActionListener: one end-of-action message, sent 2000 ms after the
        // latest completed move.
        listener.fragment.audioHandler.removeMessages(65);
        listener.fragment.audioHandler.sendMessageDelayed(listener.fragment.audioHandler.obtainMessage(65, EventType.PTZ_ACTION), 2000);
    }
}
