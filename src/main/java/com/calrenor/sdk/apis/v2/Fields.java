/*
 * Fetches the fields of one document with a GET to the base URL plus
 * "/v2/documents/<packageId>/fields/". It uses the stored access token as bearer and parses the
 * reply into a FieldsResponse with the status code and message copied in. The document id goes to
 * Request through the constructor.
 */
package com.calrenor.sdk.apis.v2;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v2.responses.FieldsResponse;

import java.util.HashMap;

public class Fields extends Request {
    private int height;
    private int width;

    public Fields(String packageId, int appwidth, int appHeight) {
        // Request stores the id as packageID, which send puts into the path.
        super(packageId);
        width = appwidth;
        height = appHeight;
    }

    @Override
    public Response parseResponse(Response response) {
        // Starts as an empty FieldsResponse, so an empty body returns that type with only the
        // status filled in.
        FieldsResponse responseObject = new FieldsResponse();
        if (response.getJsonResponse() != null && response != null && !response.getJsonResponse().isEmpty()) {
            responseObject = new Gson().fromJson(response.getJsonResponse(), FieldsResponse.class);
        }
        responseObject.setStatusCode(response.getStatusCode());
        responseObject.setStatusMessage(response.getStatusMessage());
        return responseObject;
    }

    @Override
    public Response send() {
        FieldsResponse response = null;
        try {
            // For an id "abc", the URL becomes "<url>/v2/documents/abc/fields/", with a trailing
            // slash.
            String apiURL = AppPreferences.getStringSetting("url", "") + "/v2/documents/" + packageID + "/fields/";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            HttpClient.getInstance().setHeaders(headers);
            // The cast relies on parseResponse producing a FieldsResponse in both branches.
            response = (FieldsResponse) parseResponse(HttpClient.getInstance().get(apiURL));
        } catch (Exception ex) {
            // Any exception makes send return null.
            ex.printStackTrace();
        }
        return response;
    }

}
