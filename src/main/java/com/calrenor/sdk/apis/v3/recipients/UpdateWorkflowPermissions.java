/*
 * Replaces the permissions of one workflow step of a package by serializing an
 * UpdateWorkflowPermissionsRequest to JSON and sending it with a PUT. send builds the URL from the
 * stored base url, package id and step order, and sets JSON, bearer token and language headers on
 * the shared HttpClient singleton. parseResponse reads the reply into a plain Response and copies
 * the HTTP status onto it.
 */
package com.calrenor.sdk.apis.v3.recipients;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.recipients.requests.UpdateWorkflowPermissionsRequest;

import java.util.HashMap;

/**
 * Update Workflow Permissions
 * Update the Workflow Permission
 */
public class UpdateWorkflowPermissions extends Request {
    /**
     * Serialized whole with Gson as the request body.
     */
    private UpdateWorkflowPermissionsRequest request;
    /**
     * Step number placed in the path; for example, 3 gives ".../workflow/3/permissions/".
     */
    private int order;

    public UpdateWorkflowPermissions(String packageID, int order, UpdateWorkflowPermissionsRequest request) {
        super(packageID);
        this.order = order;
        this.request = request;
    }

    @Override
    public Response parseResponse(Response response) {
        Response temp = new Response();
        if (null != response.getJsonResponse() && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
            Gson gson = new Gson();
            temp = gson.fromJson(response.getJsonResponse(), Response.class);
        }
        temp.setStatusCode(response.getStatusCode());
        temp.setStatusMessage(response.getStatusMessage());
        return temp;
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            String endPoint = AppPreferences.getStringSetting("url", "") + "/v3/packages/" + packageID + "/workflow/" + order + "/permissions/";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            HttpClient.getInstance().setHeaders(headers);
            // Default Gson settings leave out null fields, unlike UpdateWorkflowSecurityAccess,
            // which writes them as JSON null.
            String json = new Gson().toJson(request);
            // Exceptions from serializing, sending or parsing are caught below, and send then
            // returns null.
            response = parseResponse(HttpClient.getInstance().put(endPoint, json));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

}
