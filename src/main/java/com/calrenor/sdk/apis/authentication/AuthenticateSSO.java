/*
 * Exchanges a single sign-on token for an AuthenticationResponse by posting the token and
 * provider, as token and method, to /authenticate/sso. Optional headers carry a one-time password
 * and the terms agreement. The reply's x-otp and x-mobile-number headers are copied onto the
 * parsed response together with all response headers. A failure inside send is printed and yields
 * null.
 */
package com.calrenor.sdk.apis.authentication;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;

import java.util.HashMap;

public class AuthenticateSSO extends Request {
    /**
     * SSO token
     */
    private String token;
    /**
     * one-time password, sent as the x-otp header
     */
    private String otp;

    /**
     * type of SSO provider
     */
    private String provider;

    /**
     * Sent as x-terms-agreed: true only when set through setIsTermsAgreed before send; false sends
     * no header at all.
     */
    private boolean isTermsAgreed;

    public AuthenticateSSO(String token, String provider, String otp) {
        this.token = token;
        this.provider = provider;
        this.otp = otp;
    }

    @Override
    public Response parseResponse(Response response) {
        AuthenticationResponse authenticationResponse = null;
        if (response.getJsonResponse() != null && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
            Gson gsonBuilder = new Gson();
            authenticationResponse = gsonBuilder.fromJson(response.getJsonResponse(), AuthenticationResponse.class);
        }
        authenticationResponse.setStatusCode(response.getStatusCode());
        authenticationResponse.setStatusMessage(response.getStatusMessage());

        // The server's x-otp header is kept as the OTP access token, separate from the otp sent in
        // the request.
        if (response.getResponseHeaders().containsKey("x-otp"))
            authenticationResponse.setOtpAccessToken(response.getResponseHeaders().get("x-otp"));
        if (response.getResponseHeaders().containsKey("x-mobile-number"))
            authenticationResponse.setMobileNumber(response.getResponseHeaders().get("x-mobile-number"));
        // The full header map is kept as well, so callers can read headers other than the two
        // copied above.
        authenticationResponse.setResponseHeaders(response.getResponseHeaders());
        return authenticationResponse;
    }

    @Override
    public Response send() {
        AuthenticationResponse response = null;
        try {
            String url = AppPreferences.getStringSetting("url", "") + "/authenticate/sso";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Authorization", "Bearer " + AppPreferences.getStringSetting("client_credential_access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));

            // A null otp leaves the header out rather than sending an empty value.
            if (otp != null)
                headers.put("x-otp", otp);


            if (isTermsAgreed)
                headers.put("x-terms-agreed", String.valueOf(isTermsAgreed));

            JsonObject json = new JsonObject();
            json.addProperty("token", token);
            json.addProperty("method", provider);
            HttpClient.getInstance().setHeaders(headers);
            response = (AuthenticationResponse) parseResponse(HttpClient.getInstance().post(url, json.toString(), false));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Takes effect only if called before send, since send reads the flag when it builds the
     * headers.
     */
    public void setIsTermsAgreed(boolean isTermsAgreed) {
        this.isTermsAgreed = isTermsAgreed;
    }
}
