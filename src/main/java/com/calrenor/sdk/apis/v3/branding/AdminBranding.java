/*
 * Fetches the system-wide branding configuration with a GET request and turns the JSON reply into
 * a BrandingResponse. send builds the URL from the stored base url and installs its headers on the
 * shared HttpClient singleton. It then performs the request and hands the raw Response to
 * parseResponse, which copies the status code and message onto the parsed object.
 */
package com.calrenor.sdk.apis.v3.branding;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;

import java.util.HashMap;

/**
 * Used to fetch Admin branding
 */
public class AdminBranding extends Request {

    @Override
    public Response parseResponse(Response response) {
        // Starts from an empty BrandingResponse, so a null or empty body still yields an object
        // that carries the status code and message.
        Response apiResponse = new BrandingResponse();
        if (response.getJsonResponse() != null) {
            if (response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
                Gson gson = new Gson();
                apiResponse = gson.fromJson(response.getJsonResponse(), BrandingResponse.class);
            }
        }
        apiResponse.setStatusCode(response.getStatusCode());
        apiResponse.setStatusMessage(response.getStatusMessage());
        return apiResponse;
    }

    @Override
    public Response send() {
        BrandingResponse response = null;
        try {
            String requestUrl = AppPreferences.getStringSetting("url", "") + "/v3/system/configurations/branding";

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            // Authorizes with the client-credential token, read as a plain setting rather than the
            // decrypted user access token that the enterprise branding request uses.
            headers.put("Authorization", "Bearer " + AppPreferences.getStringSetting("client_credential_access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            headers.put("x-base64", "false");
            HttpClient.getInstance().setHeaders(headers);

            // Any exception from the request, parsing or cast is caught below, so callers get null
            // instead of a response and must check for it.
            response = (BrandingResponse) parseResponse(HttpClient.getInstance().get2(requestUrl));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}
