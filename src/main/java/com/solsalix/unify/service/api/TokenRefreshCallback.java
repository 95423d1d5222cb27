/*
 * Handles the response of a token refresh call. A successful body is parsed as JSON, and its
 * access_token and expires_in are written into the shared TokenInfo holder before the holder is
 * passed to onSuccess. An HTTP error records its status in holder.errorCode, and a transport
 * failure records its message in holder.errorMessage. Each failure is also reported as a
 * NotifyError built through the supplied NotifyManager. The refresh token already in the holder is
 * left as it was.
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

public final class TokenRefreshCallback implements Callback<ResponseBody> {
    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        Log.d("GetRequest", "onResponse: Server Response: " + response.code());
        if (response.isSuccessful()) {
            try {
                // A read or JSON failure is logged and reported to the callback.
                String json = response.body().string();
                JSONObject jsonObj = new JSONObject(json);
                // optString returns an empty string for a missing key, so an incomplete body still
                // reaches onSuccess with blank fields.
                String access_token = jsonObj.optString("access_token");
                String exoires_in = jsonObj.optString("expires_in");
                // The holder is updated before onSuccess, so the callback sees the new values
                // through the same object.
                holder.accessToken = access_token;
                holder.expiresIn = exoires_in;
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
            holder.errorCode = response.code();
            if (callback != null) {
                // The error body is read only when a callback exists to receive it.
                String errorBody;
                try {
                    errorBody = response.errorBody().string();
                } catch (IOException ex) {
                    errorBody = ex.toString();
                }
                callback.onFailure(manager.new NotifyError(response.code(), errorBody));
            }
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable error) {
        Log.e("GetRequest", "onFailure: " + error.getMessage());
        // Only errorMessage changes here; errorCode is set only for HTTP error responses.
        holder.errorMessage = error.getMessage();
        if (callback != null)
            callback.onFailure(manager.new NotifyError(error.toString()));
    }

    /**
     * Serves only as the outer instance that the inner NotifyError class requires.
     */
    final NotifyManager manager;
    final TokenInfo holder;
    final NotifyManager.NotifyCallback callback;

    public TokenRefreshCallback(NotifyManager manager, TokenInfo holder, NotifyManager.NotifyCallback callback) {
        this.manager = manager;
        this.holder = holder;
        this.callback = callback;
    }
}
