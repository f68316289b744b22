/*
 * Requests the password policy for a given email address with an HTTP POST that carries the
 * address in a JSON body. send still attaches the stored access token and language. parseResponse
 * then maps the reply onto a GetAccountPasswordPolicyResponse and copies the HTTP status code and
 * message onto it.
 */
package com.calrenor.sdk.apis.v3.account;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountPasswordPolicyResponse;

import java.util.HashMap;

public class GetAccountPasswordPolicy extends Request {
    /**
     * The email whose policy is requested. It is sent as user_email and is not validated here.
     */
    private String userEmail;

    public GetAccountPasswordPolicy(String userEmail) {
        super();
        this.userEmail = userEmail;
    }

    @Override
    public GetAccountPasswordPolicyResponse parseResponse(Response response) {
        GetAccountPasswordPolicyResponse responseGetAccountPasswordPolicy = new GetAccountPasswordPolicyResponse();
        // An empty body is not parsed, so the result then carries only the status fields.
        if (response.getJsonResponse() != null && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
            responseGetAccountPasswordPolicy = new Gson().fromJson(response.getJsonResponse(), GetAccountPasswordPolicyResponse.class);
        }
        responseGetAccountPasswordPolicy.setStatusCode(response.getStatusCode());
        responseGetAccountPasswordPolicy.setStatusMessage(response.getStatusMessage());
        return responseGetAccountPasswordPolicy;
    }

    @Override
    public GetAccountPasswordPolicyResponse send() {
        Response messageListResponse = null;
        try {
            String strUrl = AppPreferences.getStringSetting("url", "") + "/v3/account/password_policy";
            final HashMap<String, String> headersMap = new HashMap<String, String>();
            headersMap.put("Content-Type", "application/json");
            headersMap.put("Accept", "application/json");
            headersMap.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headersMap.put("accept-language", AppPreferences.getStringSetting("language", ""));
            // The headers must reach the client before post, which takes just the URL, the body
            // and a flag.
            HttpClient.getInstance().setHeaders(headersMap);
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("user_email", userEmail);
            // The policy is read through a POST to /v3/account/password_policy, with the email in
            // the body rather than in the URL.
            messageListResponse = HttpClient.getInstance().post(strUrl, jsonObject.toString(), false);
            return parseResponse(messageListResponse);

        } catch (Exception e) {
            e.printStackTrace();
            // null covers every failure case.
            return null;
        }
    }
}
