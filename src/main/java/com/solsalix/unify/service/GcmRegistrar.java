/*
 * Obtains and deletes a GCM registration token on an AsyncTask worker thread. A token cached in
 * InstanceID.store is reused when the stored app version matches and the last refresh is recent;
 * otherwise a registration request goes out through InstanceID.rpc. The outcome is kept in the
 * static token field, which getToken reads, and is handed to the GcmCallback in onPostExecute on
 * the main thread. unregister removes the cached entry and sends a delete request built from the
 * same sender, scope and subtype. It clears token only when no IOException occurred.
 */
package com.solsalix.unify.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import com.drarano.framework.log.Logger;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.RpcReply;

import java.io.IOException;

public final class GcmRegistrar {
    private static String TAG = "GcmComm";
    private static GcmRegistrar instance = null;

    private static String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Both tasks share this field. register overwrites it with each outcome: empty after an
     * IOException, or null if the reply yields no token. unregister resets it to empty only on
     * success.
     */
    private static String token = "";

    public static GcmRegistrar getInstance(){
        if (instance == null) {
            instance = new GcmRegistrar();
        }
        return instance;
    }
    public static String getToken(){
        return token;
    }

    public final void register(Context context, GcmCallback callback) {
        // The callback travels through the execute parameters and is stored in doInBackground.
        // AsyncTask runs onPostExecute only after doInBackground returns, so the field is set
        // before it is read.
        AsyncTask<Object, Void, Void> regGCM = new AsyncTask<Object, Void, Void>() {
            GcmCallback callback;
            // Stays empty when an IOException skips the assignment below, so the callback then
            // receives an empty string.
            String result = "";
            @Override
            protected final Void doInBackground(Object... params) {
                Context context = (Context) params[0];
                callback = (GcmCallback) params[1];

                try {
                    //在另外一個執行緒進行task
                    InstanceID instanceID = InstanceID.getInstance(context);
                    String senderId = SENDER_ID;
                    String scope = "GCM";
                    // This check runs after InstanceID.getInstance. The IOException it throws
                    // lands in the catch below and leaves result empty.
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        throw new IOException("MAIN_THREAD");
                    }

                    // A cached token is only reused for the same app version and within a week of the last refresh
                    String appVersion = InstanceID.store.get("appVersion");
                    boolean needsRefresh;
                    if (appVersion != null && appVersion.equals(InstanceID.appVersion)) {
                        String lastTokenTime = InstanceID.store.get("lastToken");
                        if (lastTokenTime == null) {
                            needsRefresh = true;
                        } else {
                            // The stored time is in seconds, matching currentTimeMillis()/1000.
                            // Example: stored 1000 and now 605801 give 604801, which is over the
                            // limit, so a new token is requested.
                            Long lastTime = Long.parseLong(lastTokenTime);
                            needsRefresh = System.currentTimeMillis() / 1000L - lastTime.longValue() > 604800L;
                        }
                    } else {
                        needsRefresh = true;
                    }

                    String registrationToken;
                    if (needsRefresh) {
                        registrationToken = null;
                    } else {
                        registrationToken = InstanceID.store.getToken(instanceID.subtype, senderId, scope);
                    }

                    // Reached both when a refresh is needed and when the store lookup returns null
                    // for this subtype, sender and scope.
                    if (registrationToken == null) {
                        Bundle extras = new Bundle();
                        // extras is freshly created, so neither ttl nor type is set. cacheable
                        // therefore stays true, and the four subscription keys below are always
                        // added.
                        boolean cacheable = extras.getString("ttl") == null;
                        if ("jwt".equals(extras.getString("type"))) {
                            cacheable = false;
                        }
                        extras.putString("scope", scope);
                        extras.putString("sender", senderId);
                        // An empty subtype falls back to the sender id. Unregister builds its subtype
                        // the same way.
                        String subtype = "".equals(instanceID.subtype) ? senderId : instanceID.subtype;
                        if (!extras.containsKey("legacy.register")) {
                            extras.putString("subscription", senderId);
                            extras.putString("subtype", subtype);
                            extras.putString("X-subscription", senderId);
                            extras.putString("X-subtype", subtype);
                        }
                        // The request is sent with the instance's key pair, and RpcReply.getToken
                        // pulls the token out of the reply.
                        registrationToken = RpcReply.getToken(InstanceID.rpc.send(extras, instanceID.getKeyPair()));
                        // Only non-null tokens are written back, together with InstanceID.appVersion, so the
                        // version check above can match them later.
                        if (registrationToken != null && cacheable) {
                            InstanceID.store.putToken(instanceID.subtype, senderId, scope, registrationToken, InstanceID.appVersion);
                        }
                    }
                    result = registrationToken;
                } catch (IOException e) {
                    Logger.debug(TAG, "regGCM", e.getMessage());
                }

                // Written on the worker thread before onPostExecute runs, so getToken already
                // reflects this outcome when the callback fires.
                token = result;
                Logger.info(TAG, "regGCM", result);
                return null;
            }

            @Override
            protected final void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (callback != null)
                    callback.onTokenReceived(this.result);
            }
        };
        regGCM.execute(context, callback);
    }

    public final void unregister(Context context, GcmCallback callback) {
        AsyncTask<Object, Void, Void> unregGCM = new AsyncTask<Object, Void, Void>() {
            GcmCallback callback;
            // Starts true and turns false only on an IOException; the callback receives this
            // value.
            boolean success = true;
            @Override
            protected final Void doInBackground(Object... params) {
                Context context = (Context) params[0];
                callback = (GcmCallback) params[1];

                try {
                    //在另外一個執行緒進行task
                    InstanceID instanceID = InstanceID.getInstance(context);
                    String senderId = SENDER_ID;
                    String scope = "GCM";
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        throw new IOException("MAIN_THREAD");
                    }
                    // The cached entry is removed before the delete request, so it is gone even if
                    // sending then fails.
                    InstanceID.store.removeToken(instanceID.subtype, senderId, scope);
                    Bundle extras = new Bundle();
                    extras.putString("sender",senderId);
                    extras.putString("scope",scope);
                    extras.putString("subscription", senderId);
                    extras.putString("delete", "1");
                    extras.putString("X-delete", "1");
                    // Both subtype keys end up with instanceID.subtype, or with the sender id when it is empty.
                    extras.putString("subtype", "".equals(instanceID.subtype)
                            ? senderId : instanceID.subtype);
                    extras.putString("X-subtype", !"".equals(instanceID.subtype)
                            ? instanceID.subtype : senderId);

                    // The token in the reply is discarded; only whether an IOException is thrown
                    // decides success.
                    RpcReply.getToken(InstanceID.rpc.send(extras, instanceID.getKeyPair()));
                } catch (IOException e) {
                    success = false;
                    Logger.debug(TAG, "unregGCM", e.getMessage());
                }

                if (success)
                    token = "";
                return null;
            }

            @Override
            protected final void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (callback != null)
                    callback.onUnregistered(success);
            }
        };
        unregGCM.execute(context, callback);
    }
}
