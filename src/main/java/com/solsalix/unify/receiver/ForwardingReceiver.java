/*
 * BroadcastReceiver that logs each received action and passes the whole Intent to the
 * IntentHandler given at construction. Exceptions from the handler are printed and swallowed
 * rather than propagated.
 */
package com.solsalix.unify.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarano.framework.log.Logger;

public final class ForwardingReceiver extends BroadcastReceiver {
    final String tag = "CustomBroadcastReceiver";
    IntentHandler handler;

    public ForwardingReceiver(IntentHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            Logger.info(tag, "onReceive", "action = " + intent.getAction());
            // A null handler throws NullPointerException here, and the catch below prints it.
            handler.handleIntent(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
