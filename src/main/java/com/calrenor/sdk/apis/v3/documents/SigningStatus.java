/*
 * Builds a GET for the status of one signature field in a package document and turns the reply
 * into a SigningStatusResponse. send builds the URL from the stored server address, sets the
 * headers on the HttpClient singleton, fetches, and passes the raw Response to parseResponse. The
 * headers must be set before get2 runs, since the request is sent through that same client
 * instance.
 */
package com.calrenor.sdk.apis.v3.documents;

import android.net.Uri;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.responses.SigningStatusResponse;

import java.util.HashMap;

/**
 * Used to fetch the state of a signature field that waits for a remote authorisation
 */
public class SigningStatus extends Request {

    private String documentID, fieldName;

    public SigningStatus(String packageID, String documentID, String fieldName) {
        super(packageID);
        this.documentID = documentID;
        this.fieldName = fieldName;
    }

    @Override
    public Response parseResponse(Response response) {
        // Starts from an empty reply so that a null or blank body still gives an object carrying
        // the status. Gson replaces it only when there is JSON text.
        SigningStatusResponse apiResponse = new SigningStatusResponse();
        if (response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
            apiResponse = new Gson().fromJson(response.getJsonResponse(), SigningStatusResponse.class);
        }
        // The status code and message come from the transport reply, not the JSON, so they are set
        // after parsing and are present even for an empty body.
        apiResponse.setStatusCode(response.getStatusCode());
        apiResponse.setStatusMessage(response.getStatusMessage());
        return apiResponse;
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            // The field name is encoded, since it becomes a path segment.
            String requestUrl = AppPreferences.getStringSetting("url", "") + "/v3/packages/" + packageID + "/documents/" + documentID
                    + "/fields/" + Uri.encode(fieldName) + "/status";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            HttpClient.getInstance().setHeaders(headers);

            // Any exception, including one thrown inside parseResponse, is caught below, and send
            // then returns null, so callers must check for null.
            response = parseResponse(HttpClient.getInstance().get2(requestUrl));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}
