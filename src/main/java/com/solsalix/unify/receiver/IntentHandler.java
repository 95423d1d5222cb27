/*
 * Callback that ForwardingReceiver invokes with each broadcast Intent it receives.
 */
package com.solsalix.unify.receiver;

import android.content.Intent;

public interface IntentHandler {

    public void handleIntent(Intent intent);
}
