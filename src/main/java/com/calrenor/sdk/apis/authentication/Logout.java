/*
 * Posts a JSON body with a "device_token" property to the base URL plus "/v3/logout" and returns a
 * plain Response. The base URL, the access token used as bearer and the language all come from
 * AppPreferences at the time of sending.
 */
package com.calrenor.sdk.apis.authentication;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;

import java.util.HashMap;

public class Logout extends Request {
    /**
     * Sent in the request body as the "device_token" property.
     */
    private String deviceToken;

    public Logout(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    @Override
    public Response parseResponse(Response response) {
        Response responseObject = new Response();
        // A body is parsed only when it is non-empty; otherwise a blank Response is returned. In
        // both cases the status code and message come from the raw response.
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
                    + "/v3/logout";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            // Set on the shared client right before the post, because the other requests overwrite
            // these headers.
            HttpClient.getInstance().setHeaders(headers);

            JsonObject deviceInfoObject = new JsonObject();
            deviceInfoObject.addProperty("device_token", deviceToken);

            // Sends false as the third argument, unlike a login with a refresh_token grant.
            response = parseResponse(HttpClient.getInstance().post(apiURL, deviceInfoObject.toString(), false));
        } catch (Exception ex) {
            // On any exception the method returns null, not a Response with an error code.
            ex.printStackTrace();
        }
        return response;
    }

}
