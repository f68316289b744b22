/*
 * Reads account information with a GET to the base URL plus "/v2/account", using the stored access
 * token as bearer. The reply is parsed into an AccountInfoResponse that carries the HTTP status
 * code and message.
 */
package com.calrenor.sdk.apis.v2;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v2.responses.AccountInfoResponse;

import java.util.HashMap;

public class AccountInfo extends Request {

    @Override
    public Response parseResponse(Response response) {
        // Starts as an empty AccountInfoResponse, so an empty body still gives that type, with
        // only the status set.
        AccountInfoResponse responseObject = new AccountInfoResponse();
        if (response.getJsonResponse() != null && response != null && !response.getJsonResponse().isEmpty()) {
            responseObject = new Gson().fromJson(response.getJsonResponse(), AccountInfoResponse.class);
        }
        responseObject.setStatusCode(response.getStatusCode());
        responseObject.setStatusMessage(response.getStatusMessage());
        return responseObject;
    }

    @Override
    public Response send() {
        AccountInfoResponse response = null;
        try {
            String apiURL = AppPreferences.getStringSetting("url", "")
                    + "/v2/account";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));

            HttpClient.getInstance().setHeaders(headers);
            // The cast relies on parseResponse building an AccountInfoResponse in both of its
            // branches.
            response = (AccountInfoResponse) parseResponse(HttpClient.getInstance().get(apiURL));
        } catch (Exception ex) {
            // On any exception the result stays null.
            ex.printStackTrace();
        }
        return response;
    }

}
