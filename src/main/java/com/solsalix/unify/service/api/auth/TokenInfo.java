package com.solsalix.unify.service.api.auth;

/**
 * Notify-server OAuth token, or the error of the token request.
 */
public final class TokenInfo {
    public String accessToken;
    public String refreshToken;
    public String expiresIn;
    public int errorCode;
    public String errorMessage;
}
