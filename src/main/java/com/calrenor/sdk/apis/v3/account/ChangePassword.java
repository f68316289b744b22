/*
 * Changes the signed-in user's password with an HTTP PUT that carries the old and new passwords as
 * JSON. send builds the body, sends it with the stored access token, and passes the reply to
 * parseResponse. parseResponse maps any JSON body onto a plain Response and copies the status code
 * and message onto it.
 */
package com.calrenor.sdk.apis.v3.account;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;

import java.util.HashMap;

public class ChangePassword extends Request {
    /**
     * Both passwords are kept as given and written to the body unchanged. Neither is checked here.
     */
    private String newPassword;
    private String oldPassword;

    public ChangePassword(String oldPassword, String newPassword) {
        super();
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    public Response parseResponse(Response response) {
        Response responseChangePassword = new Response();
        // A missing or empty body leaves a blank Response that carries only the status.
        if (response.getJsonResponse() != null && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
            responseChangePassword = new Gson().fromJson(response.getJsonResponse(), Response.class);
        }
        responseChangePassword.setStatusCode(response.getStatusCode());
        responseChangePassword.setStatusMessage(response.getStatusMessage());
        return responseChangePassword;
    }

    @Override
    public Response send() {
        Response messageListResponse = null;
        try {
            String strUrl = AppPreferences.getStringSetting("url", "") + "/v3/settings/profile/password";
            final HashMap<String, String> headersMap = new HashMap<String, String>();
            headersMap.put("Content-Type", "application/json");
            headersMap.put("Accept", "application/json");
            headersMap.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headersMap.put("accept-language", AppPreferences.getStringSetting("language", ""));
            HttpClient.getInstance().setHeaders(headersMap);
            JsonObject jsonObject = new JsonObject();
            // The email comes from the stored user_name setting, not from the constructor, so that
            // setting must already be populated. If it is unset, an empty string is sent.
            jsonObject.addProperty("user_email", AppPreferences.getStringSetting("user_name", ""));
            jsonObject.addProperty("user_old_password", oldPassword);
            jsonObject.addProperty("user_new_password", newPassword);
            messageListResponse = HttpClient.getInstance().put(strUrl, jsonObject.toString());
            return parseResponse(messageListResponse);

        } catch (Exception e) {
            e.printStackTrace();
            // Returns null on any exception.
            return null;
        }
    }
}
