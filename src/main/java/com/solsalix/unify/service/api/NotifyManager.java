/*
 * Picks a notification server from the default locale, which a system property can override, and
 * issues an asynchronous request through an AccountApi built by RetrofitFactory. setNotify
 * assembles a parameter map of push token, device ids, ad and event preferences and language, then
 * enqueues a call. It reports to the NotifyCallback with the HTTP status on success. Otherwise it
 * sends a NotifyError carrying the status and error body, or carrying only a message when the
 * request fails outright. NotifyError is an inner class, so code outside needs a NotifyManager
 * instance to construct one.
 */
package com.solsalix.unify.service.api;

import okhttp3.ResponseBody;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class NotifyManager {

    /**
     * Only language zh with country cn gets the China host, so zh-TW or en-CN use the global one.
     * Both hosts end in "/", which RetrofitFactory.create requires. The setting omna.notify.url
     * replaces them.
     */
    public static String getBaseUrl() {
        String language = Locale.getDefault().getLanguage().toLowerCase();
        String country = Locale.getDefault().getCountry().toLowerCase();
        String url = "";
        if (language.equals("zh") && country.equals("cn")) {
            //China
            url = "https://cn.notify.example/";
        } else {
            //Global
            url = "https://global.notify.example/";
        }
        return System.getProperty("omna.notify.url", url);
    }

    public void setNotify(String pushToken,
                          List<String> dids,
                          boolean enableAd,
                          boolean enableEvent,
                          NotifyCallback callback) {

        // Only the lowercased language is taken, for example zh for a zh_TW locale; the country is
        // dropped.
        String lang = Locale.getDefault().getLanguage().toLowerCase();

        AccountApi accoutApi = RetrofitFactory.create(getBaseUrl())
                .create(AccountApi.class);

/*
 push_token	String	push registration token
 dids	String list	device ids
 pref		preferences:
 ad	Bool	enable AD notification
 event	Bool	enable event notification
 lang	String	language code
 */

        Map preferences = new HashMap<String, Boolean>();
        preferences.put("ad", enableAd);
        preferences.put("event", enableEvent);
        // pref is a nested map, so params holds mixed value types: strings, the dids list and the
        // preferences map.
        Map params = new HashMap<String, Object>();
        params.put("push_token", pushToken);
        params.put("dids", dids);
        params.put("pref", preferences);
        params.put("lang", lang);
        new StringBuilder("setNotify = ").append(params);

        Call<ResponseBody> call = accoutApi.getMyApps();

        // enqueue returns at once. Retrofit later invokes exactly one of the two methods below, on
        // the Android main thread by default.
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d("GetRequest", "onResponse: Server Response: " + response.code());

                if (response.isSuccessful()) {
                    if (callback != null)
                        callback.onSuccess(response.code());
                } else {
                    String errorMessage;
                    try {
                        // If reading the error body fails, the exception text is used as the
                        // message so that onFailure is still reached.
                        errorMessage = response.errorBody().string();
                    } catch (IOException e) {
                        errorMessage = e.toString();
                    }
                    if (callback != null)
                        callback.onFailure(new NotifyError(response.code(), errorMessage));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable error) {
                Log.e("GetRequest", "onFailure: " + error.getMessage());
                if (callback != null)
                    callback.onFailure(new NotifyError(error.toString()));
            }

        });
    }

    public interface NotifyCallback<T> {
        public void onSuccess(T object);

        public void onFailure(NotifyError error);
    }

    // code is the HTTP status code, -1 when undefined
    public final class NotifyError {
        public int code = -1;
        public String message = "";

        public NotifyError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        /**
         * Used for transport and read failures, where no HTTP status exists, so code keeps its
         * default.
         */
        public NotifyError(String message) {
            this.message = message;
        }
    }
}
