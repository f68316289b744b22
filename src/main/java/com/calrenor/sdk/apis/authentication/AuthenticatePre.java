/*
 * Sends an e-mail address to the /authenticate/pre endpoint under the stored base url and turns
 * the JSON reply into an AuthProfilesResponse. send builds the headers from stored settings,
 * installs them on the shared HttpClient, posts the body and passes the raw reply through
 * parseResponse. parseResponse copies the status code and message onto the parsed object.
 */
package com.calrenor.sdk.apis.authentication;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.global.responses.AuthProfilesResponse;

import java.util.HashMap;

public class AuthenticatePre extends Request {

    private String email;

    public AuthenticatePre(String email) {
        this.email = email;
    }

    @Override
    public Response parseResponse(Response response) {
        AuthProfilesResponse authenticationPreResponse = null;
        // Gson runs only for a non-empty body; the status code and message then come from the raw
        // response, not the JSON.
        if (response.getJsonResponse() != null && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
            Gson gsonBuilder = new Gson();
            authenticationPreResponse = gsonBuilder.fromJson(response.getJsonResponse(), AuthProfilesResponse.class);
        }
        authenticationPreResponse.setStatusCode(response.getStatusCode());
        authenticationPreResponse.setStatusMessage(response.getStatusMessage());
        return authenticationPreResponse;
    }

    @Override
    public Response send() {
        AuthProfilesResponse response = null;
        try {
            String url = AppPreferences.getStringSetting("url", "") + "/authenticate/pre";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + AppPreferences.getStringSetting("client_credential_access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            // built as a JSON object so the e-mail is escaped
            JsonObject json = new JsonObject();
            json.addProperty("username", email);
            String jsonBody = json.toString();
            HttpClient.getInstance().setHeaders(headers);
            response = (AuthProfilesResponse) parseResponse(HttpClient.getInstance().post(url, jsonBody, false));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}
