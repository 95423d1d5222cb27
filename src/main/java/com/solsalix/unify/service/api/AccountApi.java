package com.solsalix.unify.service.api;

import a.ad;

import d.b.n;
import d.b.o;

/**
 * Both token calls post to the same path without parameters.
 */
public interface AccountApi {

    @o(a = "oauth2/v1/token")
    d.b_2<ad> requestToken();

    @o(a = "oauth2/v1/token")
    d.b_2<ad> refreshToken();

    @n(a = "mobile/v1/apps/me")
    d.b_2<ad> getMyApps();
}
