/*
 * Updates the user's security question and answer with an HTTP PUT that also sends the current
 * password. The constructor captures the three values. send puts them into a JSON body under
 * question, answer and password, with the stored access token and language headers. parseResponse
 * maps the reply onto a plain Response that carries the status code and message.
 */
package com.calrenor.sdk.apis.v3.account;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;

import java.util.HashMap;

public class SecurityQuestion extends Request {

    private String question;
    private String answer;
    /**
     * Sent in the same body as the new question and answer. It is not checked locally.
     */
    private String password;

    public SecurityQuestion(String question, String answer, String password) {
        super();
        this.question = question;
        this.answer = answer;
        this.password = password;

    }

    @Override
    public Response parseResponse(Response response) {
        Response responseSecurityQuestion = new Response();
        if (response.getJsonResponse() != null && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
            // Only a non-empty body is parsed by Gson.
            responseSecurityQuestion = new Gson().fromJson(response.getJsonResponse(), Response.class);
        }
        responseSecurityQuestion.setStatusCode(response.getStatusCode());
        responseSecurityQuestion.setStatusMessage(response.getStatusMessage());
        return responseSecurityQuestion;
    }

    @Override
    public Response send() {
        Response messageListResponse = null;
        try {
            String strUrl = AppPreferences.getStringSetting("url", "") + "/v3/settings/profile/security";
            final HashMap<String, String> headersMap = new HashMap<String, String>();
            headersMap.put("Content-Type", "application/json");
            headersMap.put("Accept", "application/json");
            headersMap.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headersMap.put("accept-language", AppPreferences.getStringSetting("language", ""));
            // The headers are set on the client before the put call, which takes only the URL and
            // the body.
            HttpClient.getInstance().setHeaders(headersMap);
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("question", question);
            jsonObject.addProperty("answer", answer);
            jsonObject.addProperty("password", password);
            messageListResponse = HttpClient.getInstance().put(strUrl, jsonObject.toString());
            return parseResponse(messageListResponse);

        } catch (Exception e) {
            e.printStackTrace();
            // null on any failure.
            return null;
        }
    }
}
