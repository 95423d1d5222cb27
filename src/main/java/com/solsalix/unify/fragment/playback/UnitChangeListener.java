/*
 * Routes broadcast intents to the owning PlugFragment. A unit-change action makes the fragment
 * rebuild its bubbles, and a status-change action only logs the intent's metadata extra.
 */
package com.solsalix.unify.fragment.playback;

import android.content.Intent;

import com.drarano.framework.log.Logger;
import com.solsalix.unify.receiver.IntentHandler;

import java.util.HashMap;

final class UnitChangeListener implements IntentHandler {
    final PlugFragment fragment;

    UnitChangeListener(PlugFragment fragment2) {
        fragment = fragment2;
    }

    @Override
    public final void handleIntent(Intent intent) {
        String action = intent.getAction();
        if ("com.solsalix.unify.action.UNIT_CHANGE".equals(action)) {
            fragment.onUnitChanged();
        } else if ("com.solsalix.unify.action.STATUS_CHANGE".equals(action)) {
            // The cast throws if the extra is some other Serializable type. A null extra is logged
            // as "null".
            HashMap<String, Object> params = (HashMap) intent.getSerializableExtra("metadata");

            Logger.info(fragment.logTag, "onBroadcastReceive", "meta = " + params);
        }
    }
}
