/*
 * Stands in for com.microsoft.aad.adal.AuthenticationResult of Microsoft ADAL. The access token is
 * the account the user typed on the stand-in sign-in page (AuthenticationActivity).
 */
package com.microsoft.aad.adal;

public class AuthenticationResult {
    private final String accessToken;

    AuthenticationResult(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
