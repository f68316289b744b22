/*
 * Creates a new package on the server by posting a JSON body with an empty package name and the
 * given workflow mode to the /v3/packages endpoint. send reads the access token, language and base
 * URL from AppPreferences and sets headers on the shared HttpClient. It then posts and passes the
 * raw Response to parseResponse, which turns it into an AddPackageResponse.
 */
package com.calrenor.sdk.apis.v3.workflow;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.workflow.responses.AddPackageResponse;

import java.util.HashMap;

public class AddPackage extends Request {
    private String workflowMode;

    public AddPackage(String workflowMode) {
        this.workflowMode = workflowMode;
    }

    @Override
    public Response parseResponse(Response response) {
        // The default object is kept when the body is null or empty. Status code and message are
        // copied from the raw response after parsing, so they replace any values Gson set.
        Response addPackageResponse = new AddPackageResponse();
        if (response.getJsonResponse() != null) {
            if (response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
                Gson gson = new Gson();
                addPackageResponse =
                        gson.fromJson(response.getJsonResponse(), AddPackageResponse.class);
            }
        }
        addPackageResponse.setStatusCode(response.getStatusCode());
        addPackageResponse.setStatusMessage(response.getStatusMessage());
        return addPackageResponse;
    }

    @Override
    public AddPackageResponse send() {
        // Stays null if anything in the try block throws, so callers get null rather than an
        // exception.
        AddPackageResponse addPackageResponse = null;
        try {
            String accessToken = AppPreferences.getDecryptedString("access_token", "");
            String language = AppPreferences.getStringSetting("language", "");
            String url = AppPreferences.getStringSetting("url", "") + "/v3/packages";

            HashMap<String, String> params = new HashMap<>();
            params.put("Content-Type", "application/json");
            params.put("Accept", "application/json");
            params.put("Authorization", "Bearer " + accessToken);
            params.put("accept-language", language);

            HttpClient.getInstance().setHeaders(params);
            JsonObject jsonObject = new JsonObject();
            // For workflowMode "M" the body is {"package_name":"","workflow_mode":"M"}.
            jsonObject.addProperty("package_name", "");
            jsonObject.addProperty("workflow_mode", workflowMode);
            Response response = HttpClient.getInstance().post(url, jsonObject.toString(), Boolean.FALSE);
            // The cast holds because parseResponse returns either the default AddPackageResponse
            // or Gson's result for that class.
            addPackageResponse = (AddPackageResponse) parseResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return addPackageResponse;
    }
}
