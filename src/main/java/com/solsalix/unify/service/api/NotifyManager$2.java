package com.solsalix.unify.service.api;

import a.ad;

import android.util.Log;

import com.solsalix.unify.service.api.auth.TokenInfo;

import d.l;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This handles a token response without a refresh token, so the holder keeps whatever refreshToken
 * it already had.
 */
public final class NotifyManager$2 implements d.d_2<ad> {
    @Override
    public void a(l<ad> response) {
        Log.d("GetRequest", "onResponse: Server Response: " + response.a.c);
        if (response.a.a()) {
            try {
                // A read or JSON failure is only logged, and the callback is never called.
                String json = response.b.d();
                JSONObject jsonObj = new JSONObject(json);
                // Missing keys become "" through optString.
                String access_token = jsonObj.optString("access_token");
                String exoires_in = jsonObj.optString("expires_in");
                holder.accessToken = access_token;
                holder.expiresIn = exoires_in;
                if (callback != null)
                    callback.onSuccess(this.holder);
                Log.d("GetRequest", "onResponse: expires_in: " + jsonObj.optString("expires_in"));
            } catch (JSONException ex) {
                Log.e("GetRequest", "onResponse: JSONException: " + ex.getMessage());
            } catch (IOException ex) {
                Log.e("GetRequest", "onResponse: JSONException: " + ex.getMessage());
            }
        } else {
            // An error status goes to holder.errorCode, and a transport failure goes to
            // holder.errorMessage.
            holder.errorCode = response.a.c;
            if (callback != null)
                callback.onFailure(manager.new NotifyError(response.a.c, response.c.toString()));
        }
    }

    @Override
    public void a(Throwable error) {
        Log.e("GetRequest", "onFailure: " + error.getMessage());
        holder.errorMessage = error.getMessage();
        if (callback != null)
            callback.onFailure(manager.new NotifyError(error.toString()));
    }

    final NotifyManager manager;
    final TokenInfo holder;
    final NotifyManager.NotifyCallback callback;

    public NotifyManager$2(NotifyManager manager, TokenInfo holder, NotifyManager.NotifyCallback callback) {
        this.manager = manager;
        this.holder = holder;
        this.callback = callback;
    }
}
