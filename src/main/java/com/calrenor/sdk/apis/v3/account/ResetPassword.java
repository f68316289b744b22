/*
 * Sets a new account password with an HTTP PUT that carries the account email, a security question
 * and its answer instead of the old password. The constructor captures all four values. send
 * writes them into a JSON body alongside the stored access token and language headers.
 * parseResponse maps the reply onto a plain Response and copies the status code and message.
 */
package com.calrenor.sdk.apis.v3.account;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;

import java.util.HashMap;

public class ResetPassword extends Request {
    /**
     * All four values are sent exactly as given. None of them is checked or trimmed here.
     */
    private String strEmail;
    private String strPassword;
    private String strSecurityQuestion;
    private String strSecurityAnswer;

    public ResetPassword(String strEmail, String strPassword, String strSecurityQuestion, String strSecurityAnswer) {
        super();
        this.strEmail = strEmail;
        this.strPassword = strPassword;
        this.strSecurityQuestion = strSecurityQuestion;
        this.strSecurityAnswer = strSecurityAnswer;
    }

    @Override
    public Response parseResponse(Response response) {
        Response responseResetPassword = new Response();
        // An empty body yields a blank Response that carries only the status.
        if (response.getJsonResponse() != null && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
            responseResetPassword = new Gson().fromJson(response.getJsonResponse(), Response.class);
        }
        responseResetPassword.setStatusCode(response.getStatusCode());
        responseResetPassword.setStatusMessage(response.getStatusMessage());
        return responseResetPassword;
    }

    @Override
    public Response send() {
        Response messageListResponse = null;
        try {
            String strUrl = AppPreferences.getStringSetting("url", "") + "/v3/account/password/new";

            final HashMap<String, String> headersMap = new HashMap<String, String>();
            headersMap.put("Content-Type", "application/json");
            headersMap.put("Accept", "application/json");
            // The stored access token is attached even though the body names the account by email.
            // If no token is stored, the header is just the Bearer prefix.
            headersMap.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headersMap.put("accept-language", AppPreferences.getStringSetting("language", ""));
            HttpClient.getInstance().setHeaders(headersMap);
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("user_email", strEmail);
            jsonObject.addProperty("password", strPassword);
            jsonObject.addProperty("security_question", strSecurityQuestion);
            jsonObject.addProperty("security_answer", strSecurityAnswer);
            // The password is set through a PUT to /v3/account/password/new, not a POST.
            messageListResponse = HttpClient.getInstance().put(strUrl, jsonObject.toString());
            return parseResponse(messageListResponse);

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception returns null.
            return null;
        }
    }
}
