/*
 * Retrofit calls relative to the base URL: two parameterless POSTs to the same token path, and one
 * GET of mobile/v1/apps/me.
 */
package com.solsalix.unify.service.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface AccountApi {

    @POST("oauth2/v1/token")
    Call<ResponseBody> requestToken();

    @POST("oauth2/v1/token")
    Call<ResponseBody> refreshToken();

    @GET("mobile/v1/apps/me")
    Call<ResponseBody> getMyApps();
}
