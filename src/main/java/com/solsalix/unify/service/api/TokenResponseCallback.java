/*
 * Handles the response of an initial token request. A successful body is parsed as JSON, and its
 * access_token, refresh_token and expires_in are written into the shared TokenInfo holder, which
 * is then passed to onSuccess. A non-2xx status is stored in holder.errorCode and a transport
 * failure's message in holder.errorMessage. Either way the callback receives a NotifyError created
 * through the supplied NotifyManager. Body read errors and JSON errors both become message-only
 * NotifyErrors.
 */
package com.solsalix.unify.service.api;

import okhttp3.ResponseBody;

import android.util.Log;

import com.solsalix.unify.service.api.auth.TokenInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class TokenResponseCallback implements Callback<ResponseBody> {
    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        Log.d("GetRequest", "onResponse: Server Response: " + response.code());
        if (response.isSuccessful()) {
            try {
                // Reading the body can throw IOException. Like a JSON parse failure, it is
                // logged and passed to the callback's onFailure.
                String json = response.body().string();
                JSONObject jsonObj = new JSONObject(json);
                // optString yields an empty string when a key is absent, so a body missing
                // refresh_token still succeeds with a blank value stored in the holder.
                String access_token = jsonObj.optString("access_token");
                String refresh_token = jsonObj.optString("refresh_token");
                String expires_in = jsonObj.optString("expires_in");
                // All three fields are set before onSuccess, so the callback reads them from the
                // holder it receives.
                holder.accessToken = access_token;
                holder.refreshToken = refresh_token;
                holder.expiresIn = expires_in;
                if (callback != null)
                    callback.onSuccess(this.holder);
                Log.d("GetRequest", "onResponse: expires_in: " + jsonObj.optString("expires_in"));
            } catch (JSONException ex) {
                Log.e("GetRequest", "onResponse: JSONException: " + ex.getMessage());
                if (callback != null)
                    callback.onFailure(manager.new NotifyError(ex.toString()));
            } catch (IOException ex) {
                Log.e("GetRequest", "onResponse: JSONException: " + ex.getMessage());
                if (callback != null)
                    callback.onFailure(manager.new NotifyError(ex.toString()));
            }
        } else {
            // The error body is read here whether or not a callback exists, and a read failure's
            // text replaces it.
            holder.errorCode = response.code();
            String errorText;
            try {
                errorText = response.errorBody().string();
            } catch (IOException ex) {
                errorText = ex.toString();
            }
            if (callback != null)
                callback.onFailure(manager.new NotifyError(response.code(), errorText));
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable error) {
        Log.e("GetRequest", "onFailure: " + error.getMessage());
        // Only errorMessage is recorded; no HTTP status exists for a transport failure.
        holder.errorMessage = error.getMessage();
        if (callback != null)
            callback.onFailure(manager.new NotifyError(error.toString()));
    }

    /**
     * Needed solely as the outer instance for constructing the inner NotifyError class.
     */
    final NotifyManager manager;
    final TokenInfo holder;
    final NotifyManager.NotifyCallback callback;

    public TokenResponseCallback(NotifyManager manager, TokenInfo holder, NotifyManager.NotifyCallback callback) {
        this.manager = manager;
        this.holder = holder;
        this.callback = callback;
    }
}
