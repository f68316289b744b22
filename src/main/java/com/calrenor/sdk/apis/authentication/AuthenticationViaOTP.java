/*
 * Posts a mobile number as mobile_number to /v3/authentication/otp and parses the reply into an
 * OtpResponse carrying the status code and message. The bearer token is the one given through
 * setOtpToken, or else the decrypted stored access_token, so setOtpToken must be called before
 * send to take effect.
 */
package com.calrenor.sdk.apis.authentication;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.permissions.responses.OtpResponse;

import java.util.HashMap;

public class AuthenticationViaOTP extends Request {

    private String mobileNo;

    public String getMobileNo() {
        return mobileNo;
    }

    private String otpToken;

    public AuthenticationViaOTP(String mobileNo) {
        super(null);
        this.mobileNo = mobileNo;
    }

    @Override
    public Response parseResponse(Response response) {
        // Starting from an empty OtpResponse means an empty body still yields an object with the
        // status fields set.
        OtpResponse authenticationResponse = new OtpResponse();
        if (response.getJsonResponse() != null && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
            Gson gsonBuilder = new Gson();
            authenticationResponse = gsonBuilder.fromJson(response.getJsonResponse(), OtpResponse.class);
        }
        authenticationResponse.setStatusCode(response.getStatusCode());
        authenticationResponse.setStatusMessage(response.getStatusMessage());
        return authenticationResponse;
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            String url = AppPreferences.getStringSetting("url", "") + "/v3/authentication/otp";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");

            // Example: after setOtpToken with a token from an earlier step, that token is sent;
            // with no such call, the stored access_token is decrypted and used.
            if (otpToken != null)
                headers.put("Authorization", "Bearer " + otpToken);
            else
                headers.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));

            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            HttpClient.getInstance().setHeaders(headers);
            JsonObject json = new JsonObject();
            json.addProperty("mobile_number", mobileNo);
            response = parseResponse(HttpClient.getInstance().post(url, json.toString(), false));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public void setOtpToken(String otpToken) {
        this.otpToken = otpToken;
    }
}
