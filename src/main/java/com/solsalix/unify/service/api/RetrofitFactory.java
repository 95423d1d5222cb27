package com.solsalix.unify.service.api;

import com.google.gson.Gson;

import net.alsanix.converter.GsonConverterFactory;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import java.util.List;

/**
 * Builds a Retrofit instance for a given base URL, using a Gson converter and a fresh
 * OkHttpClient. The URL is validated first.
 */
public final class RetrofitFactory {

    public static Retrofit create(String apiServerUrl) {
        Retrofit.Builder mBuilder = new Retrofit.Builder();
            {
                HttpUrl baseUrl = HttpUrl.parse(apiServerUrl);
                // HttpUrl.parse returns null for text it cannot parse, for example text without an
                // http or https scheme.
                if (baseUrl == null) {
                    throw new IllegalArgumentException("Illegal URL: " + apiServerUrl);
                } else {
                    List<String> pathSegments = baseUrl.pathSegments();
                    if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
                        throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
                    } else {
                        mBuilder.baseUrl(baseUrl);
                        Gson mGson = new Gson();
                        GsonConverterFactory converterFactory = new GsonConverterFactory(mGson);
                        mBuilder.addConverterFactory(converterFactory);
                        // A new OkHttpClient is made on every create call, so separate results
                        // share no call factory.
                        mBuilder.client(new OkHttpClient());
                        return mBuilder.build();
                    }
                }
            }
    }

}
