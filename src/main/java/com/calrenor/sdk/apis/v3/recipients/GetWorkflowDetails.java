/*
 * Fetches the workflow of one package with an authenticated GET and turns the reply into a
 * GetWorkflowDetailsResponse. send builds the URL and headers from AppPreferences and installs the
 * headers on the shared HttpClient singleton before making the call. It then hands the raw reply
 * to parseResponse, which fills the typed object from the JSON body and copies the HTTP status
 * code and message onto it.
 */
package com.calrenor.sdk.apis.v3.recipients;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;

import java.util.HashMap;

/**
 * Get Workflow Details List
 * Get the Workflow list for the Package
 */
public class GetWorkflowDetails extends Request {

    public GetWorkflowDetails(String packageID) {
        super(packageID);
    }

    @Override
    public Response parseResponse(Response response) {
        // Starting from an empty typed object means a null or empty body still yields a
        // GetWorkflowDetailsResponse that carries the status.
        Response temp = new GetWorkflowDetailsResponse();
        if (null != response.getJsonResponse() && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
            Gson gson = new Gson();
            temp = gson.fromJson(response.getJsonResponse(), GetWorkflowDetailsResponse.class);
        }
        temp.setStatusCode(response.getStatusCode());
        temp.setStatusMessage(response.getStatusMessage());
        return temp;
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            String endPoint = AppPreferences.getStringSetting("url", "") + "/v3/packages/" + packageID + "/workflow";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            HttpClient.getInstance().setHeaders(headers);
            // The cast holds because parseResponse in this class only builds
            // GetWorkflowDetailsResponse objects; any exception while building, sending or parsing
            // is caught below, and send then returns null.
            response = (GetWorkflowDetailsResponse) parseResponse(HttpClient.getInstance().get2(endPoint));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

}
