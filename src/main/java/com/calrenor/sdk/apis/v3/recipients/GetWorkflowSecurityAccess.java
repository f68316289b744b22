/*
 * Reads the security access settings of one workflow step of a package with an authenticated GET.
 * send builds the URL from the stored base url, package id and step order, installs JSON, bearer
 * token and language headers on the shared HttpClient singleton, and issues the request.
 * parseResponse turns the reply into a GetWorkflowSecurityAccessResponse, keeping the HTTP status
 * code and message even when the body is empty.
 */
package com.calrenor.sdk.apis.v3.recipients;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowPermissionsResponse;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowSecurityAccessResponse;

import java.util.HashMap;

/**
 * Get Workflow Security Access
 * Get the Workflow Security Access for the Workflow
 */
public class GetWorkflowSecurityAccess extends Request {
    /**
     * Workflow step identifier placed in the path after "workflow"; it is concatenated unchanged.
     */
    private String order;

    public GetWorkflowSecurityAccess(String packageID, String order) {
        super(packageID);
        this.order = order;
    }

    @Override
    public Response parseResponse(Response response) {
        // Begins with an empty typed object so that an absent or empty body still produces a
        // result carrying the status.
        Response temp = new GetWorkflowSecurityAccessResponse();
        if (null != response.getJsonResponse() && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
            Gson gson = new Gson();
            temp = gson.fromJson(response.getJsonResponse(), GetWorkflowSecurityAccessResponse.class);
        }
        temp.setStatusCode(response.getStatusCode());
        temp.setStatusMessage(response.getStatusMessage());
        return temp;
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            // Reads from ".../access", while UpdateWorkflowSecurityAccess writes to
            // ".../authentication/", so the read and write paths for this data differ.
            String endPoint = AppPreferences.getStringSetting("url", "") + "/v3/packages/" + packageID + "/workflow/" + order + "/access";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            HttpClient.getInstance().setHeaders(headers);
            // Exceptions are caught below and printed, and send then returns null instead of a
            // response.
            response = (GetWorkflowSecurityAccessResponse) parseResponse(HttpClient.getInstance().get2(endPoint));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

}
