/*
 * Changes the workflow settings of an existing package with a single PUT, in one of two modes
 * chosen by whether a message was supplied. The constructor stores the settings, and send builds
 * the JSON body and headers and installs the headers on the shared HttpClient singleton.
 * parseResponse reads the reply into a plain Response and copies the HTTP status code and message
 * onto it.
 */
package com.calrenor.sdk.apis.v3.recipients;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;

import java.util.HashMap;

/**
 * Update Workflow Details
 * Update the Workflow for an Existing Package
 */
public class UpdateWorkflowDetails extends Request {
    private String workflowType, message;
    /**
     * Sent as continue_on_decline only when message is null; otherwise it is ignored.
     */
    private boolean isContinueOnDecline;

    public UpdateWorkflowDetails(String packageID, String workflowType, boolean isContinueOnDecline, String message) {
        super(packageID);
        this.workflowType = workflowType;
        this.isContinueOnDecline = isContinueOnDecline;
        this.message = message;
    }

    public String getMessage() {
        return message;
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
            // The URL has no step order, so this PUT targets the package's whole workflow.
            String endPoint = AppPreferences.getStringSetting("url", "") + "/v3/packages/" + packageID + "/workflow/";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            HttpClient.getInstance().setHeaders(headers);

            JsonObject json = new JsonObject();
            // A non-null message, even an empty one, sends only the message and drops workflowType
            // and isContinueOnDecline. With a null message, a type of "x" and false, the body is
            // {"workflow_type":"x","continue_on_decline":false}.
            if (null != message) {
                json.addProperty("message", message);
            } else {
                json.addProperty("workflow_type", workflowType);
                json.addProperty("continue_on_decline", isContinueOnDecline);
            }
            // Any exception while building, sending or parsing is caught below, and send then
            // returns null.
            response = parseResponse(HttpClient.getInstance().put(endPoint, json.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

}
