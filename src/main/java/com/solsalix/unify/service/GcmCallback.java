/*
 * Receives the asynchronous outcomes of GCM token registration and unregistration.
 */
package com.solsalix.unify.service;

public interface GcmCallback {
    public void onTokenReceived(String token);
    public void onUnregistered(boolean isSuccess);
}
