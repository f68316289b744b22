/*
 * Updates the authentication settings of one workflow step of a package by serializing an
 * UpdateWorkflowSecurityAccessRequest and sending it with a PUT. send builds the URL from the
 * stored base url, package id and step order, installs JSON, bearer token and language headers on
 * the shared HttpClient singleton, then serializes the request keeping null fields. parseResponse
 * reads the reply into a plain Response and copies the HTTP status onto it.
 */
package com.calrenor.sdk.apis.v3.recipients;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.recipients.requests.UpdateWorkflowSecurityAccessRequest;

import java.util.HashMap;

/**
 * Update Workflow Security Access
 * Update the Workflow Security Access
 */
public class UpdateWorkflowSecurityAccess extends Request {
    /**
     * The body object; its fields are written as they stand, including nulls.
     */
    private UpdateWorkflowSecurityAccessRequest request;
    /**
     * Step number in the path; for example, 1 gives ".../workflow/1/authentication/".
     */
    private int order;

    public UpdateWorkflowSecurityAccess(String packageID, int order, UpdateWorkflowSecurityAccessRequest request) {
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
            // Writes to "authentication", while GetWorkflowSecurityAccess reads from "access".
            String endPoint = AppPreferences.getStringSetting("url", "") + "/v3/packages/" + packageID + "/workflow/" + order + "/authentication/";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            HttpClient.getInstance().setHeaders(headers);
            GsonBuilder gsonBuilder = new GsonBuilder();
            // serializeNulls makes Gson write each null field as an explicit JSON null instead of
            // omitting it, so unset values reach the server as null.
            gsonBuilder.serializeNulls();
            Gson gson = gsonBuilder.create();
            String json = gson.toJson(request);
            // Any exception is caught below and printed, and send then returns null.
            response = parseResponse(HttpClient.getInstance().put(endPoint, json));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

}
