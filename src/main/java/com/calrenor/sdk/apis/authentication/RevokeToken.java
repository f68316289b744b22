/*
 * Sends a DELETE with a form-encoded body to the base URL plus "/tokens" to revoke the refresh
 * token held in preferences. The access token for the bearer header is not read from preferences.
 * A caller must set it with setAccessToken before calling send, and the reply is turned into a
 * plain Response.
 */
package com.calrenor.sdk.apis.authentication;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;

import java.net.URLEncoder;
import java.util.HashMap;

public class RevokeToken extends Request {

    /**
     * Supplied only through setAccessToken. If it was never set, string concatenation makes the
     * header "Bearer null".
     */
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public com.calrenor.sdk.apis.Response parseResponse(com.calrenor.sdk.apis.Response response) {
        // Falls back to a blank Response when the body is empty, and copies the status code and
        // message from the raw response either way.
        Response responseObject = new Response();
        if (response.getJsonResponse() != null && response != null && !response.getJsonResponse().isEmpty()) {
            responseObject = new Gson().fromJson(response.getJsonResponse(), Response.class);
        }

        responseObject.setStatusCode(response.getStatusCode());
        responseObject.setStatusMessage(response.getStatusMessage());
        return responseObject;
    }

    @Override
    public com.calrenor.sdk.apis.Response send() {
        com.calrenor.sdk.apis.Response response = null;
        try {
            String apiURL = AppPreferences.getStringSetting("url", "") + "/tokens";

            // Add the Data of Post Fields
            String urlParameters = URLEncoder.encode("refresh_token", "UTF-8") + "="
                    + URLEncoder.encode(AppPreferences.getDecryptedString("refresh_token", ""), "UTF-8");
            // The body becomes "refresh_token=<encoded stored
            // token>&token_type_hint=refresh_token". With no stored token it is
            // "refresh_token=&token_type_hint=refresh_token".
            urlParameters += "&" + URLEncoder.encode("token_type_hint", "UTF-8") + "="
                    + URLEncoder.encode("refresh_token", "UTF-8");

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            headers.put("Authorization", "Bearer " + accessToken);
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            HttpClient.getInstance().setHeaders(headers);

            // A DELETE with a body, using the form string built above.
            response = parseResponse(HttpClient.getInstance().delete(apiURL, urlParameters));
        } catch (Exception ex) {
            // Any exception makes send return null.
            ex.printStackTrace();
        }
        return response;
    }


    public void setAccessToken(String at) {
        this.accessToken = at;
    }

}
