/*
 * Reads the permissions of one workflow step of a package with an authenticated GET and returns
 * them as a GetWorkflowPermissionsResponse. The constructor stores the package id and the step's
 * order, send puts them into the URL and sets headers on the shared HttpClient singleton, and
 * parseResponse fills the typed object from the JSON body and copies the HTTP status onto it.
 */
package com.calrenor.sdk.apis.v3.recipients;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowPermissionsResponse;

import java.util.HashMap;

/**
 * Get Workflow Permissions
 * Get the Workflow Permissions for the Workflow
 */
public class GetWorkflowPermissions extends Request {
    /**
     * Concatenated into the path unchanged, so a null order becomes the literal text "null" in the
     * URL.
     */
    private String order;

    public GetWorkflowPermissions(String packageID, String order) {
        super(packageID);
        this.order = order;
    }

    @Override
    public Response parseResponse(Response response) {
        // A null or empty body still returns a typed object carrying the status code and message.
        Response temp = new GetWorkflowPermissionsResponse();
        if (null != response.getJsonResponse() && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
            Gson gson = new Gson();
            temp = gson.fromJson(response.getJsonResponse(), GetWorkflowPermissionsResponse.class);
        }
        temp.setStatusCode(response.getStatusCode());
        temp.setStatusMessage(response.getStatusMessage());
        return temp;
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            // The URL ends with a slash and matches the one UpdateWorkflowPermissions writes to;
            // for example, order "2" gives ".../workflow/2/permissions/".
            String endPoint = AppPreferences.getStringSetting("url", "") + "/v3/packages/" + packageID + "/workflow/" + order + "/permissions/";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            HttpClient.getInstance().setHeaders(headers);
            // Any exception while building or sending is caught below, so callers must handle a
            // null return.
            response = (GetWorkflowPermissionsResponse) parseResponse(HttpClient.getInstance().get2(endPoint));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

}
