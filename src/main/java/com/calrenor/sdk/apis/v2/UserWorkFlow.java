/*
 * Fetches the list of workflow users for one document with an HTTP GET and maps the JSON reply
 * onto a UsersWorkFlowResponse. send builds the URL from the stored url setting and the inherited
 * packageID, then sets the auth and language headers on the HttpClient instance. It hands the raw
 * reply to parseResponse, which stamps the HTTP status code and message onto the typed result.
 */
package com.calrenor.sdk.apis.v2;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v2.responses.UsersWorkFlowResponse;

import java.util.HashMap;

public class UserWorkFlow extends Request {

    public UserWorkFlow(String documentId) {
        super(documentId);
    }

    @Override
    public Response parseResponse(Response response) {
        Response responseUsersWorkFlow = new UsersWorkFlowResponse();
        // Only a non-empty body is parsed. Otherwise the empty UsersWorkFlowResponse comes back
        // with just its status fields filled.
        if (response.getJsonResponse() != null && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
            responseUsersWorkFlow = new Gson().fromJson(response.getJsonResponse(), UsersWorkFlowResponse.class);
        }
        responseUsersWorkFlow.setStatusCode(response.getStatusCode());
        responseUsersWorkFlow.setStatusMessage(response.getStatusMessage());
        return responseUsersWorkFlow;
    }

    @Override
    public Response send() {
        Response messageListResponse = null;
        try {
            String strUrl = AppPreferences.getStringSetting("url", "") + "/v2/documents/" + packageID + "/workflow/users";
            final HashMap<String, String> headersMap = new HashMap<String, String>();
            headersMap.put("Content-Type", "application/json");
            headersMap.put("Accept", "application/json");
            headersMap.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headersMap.put("accept-language", AppPreferences.getStringSetting("language", ""));
            // The headers must reach the client before get2, which receives only the URL.
            HttpClient.getInstance().setHeaders(headersMap);
            messageListResponse = HttpClient.getInstance().get2(strUrl);
            return parseResponse(messageListResponse);

        } catch (Exception e) {
            e.printStackTrace();
            // Callers must treat null as any network or parse failure.
            return null;
        }


    }
}
