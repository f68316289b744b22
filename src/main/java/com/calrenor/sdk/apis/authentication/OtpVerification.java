/*
 * Asks the server to verify a one-time code with a GET to the base URL plus
 * "/authentication/otp/verify". The code travels in an "x-otp" header and the stored access token
 * is sent as bearer. The result is a plain Response whose status code and message carry the
 * outcome.
 */
package com.calrenor.sdk.apis.authentication;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;

import java.util.HashMap;

public class OtpVerification extends Request {
    private String otp;

    public OtpVerification(String otp) {
        this.otp = otp;
    }

    public String getOtp() {
        return otp;
    }

    @Override
    public Response parseResponse(Response response) {
        // Parses only a non-empty body into a Response, and copies the status code and message
        // from the raw response either way.
        Response responseObject = new Response();
        if (response.getJsonResponse() != null && response != null && !response.getJsonResponse().isEmpty()) {
            responseObject = new Gson().fromJson(response.getJsonResponse(), Response.class);
        }

        responseObject.setStatusCode(response.getStatusCode());
        responseObject.setStatusMessage(response.getStatusMessage());
        return responseObject;
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            String apiURL = AppPreferences.getStringSetting("url", "")
                    + "/authentication/otp/verify";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            // The OTP is sent exactly as given; unlike LoginAuthentication, dashes are not
            // removed.
            headers.put("x-otp", otp);
            HttpClient.getInstance().setHeaders(headers);

            // A GET with no body; the code and token are carried in the headers alone.
            response = parseResponse(HttpClient.getInstance().get(apiURL));
        } catch (Exception ex) {
            // Any exception makes send return null.
            ex.printStackTrace();
        }
        return response;
    }

}
