/*
 * Deletes one document from a package with a DELETE request to the document's URL. The constructor
 * keeps the package and document IDs. send builds the URL, installs headers on the shared
 * HttpClient, issues the delete and passes the reply to parseResponse. parseResponse returns a
 * Response carrying the HTTP status code and message.
 */
package com.calrenor.sdk.apis.v3.documents;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;

import java.util.HashMap;

/**
 * Used to delete the document
 */
public class DeleteDocument extends Request {

    /**
     * String Document ID
     */
    private String documentID;

    /**
     * Constructor to initialize values
     *
     * @param packageID:  Package ID
     * @param documentID: Document ID
     */
    public DeleteDocument(String packageID, String documentID) {
        // Without an explicit super call, the no-argument Request constructor runs first, and the
        // inherited packageID field is then set directly.
        this.packageID = packageID;
        this.documentID = documentID;
    }

    @Override
    public Response parseResponse(Response response) {
        // A null or empty body, which a delete may return, leaves this new Response holding only
        // the status code and message.
        Response apiResponse = new Response();
        if (response.getJsonResponse() != null) {
            if (response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
                Gson gson = new Gson();
                apiResponse = gson.fromJson(response.getJsonResponse(), Response.class);
            }
        }
        apiResponse.setStatusCode(response.getStatusCode());
        apiResponse.setStatusMessage(response.getStatusMessage());
        return apiResponse;
    }

    @Override
    public Response send() {
        Response response = null;
        try {

            // For package "P1" and document "D7" this targets <url>/v3/packages/P1/documents/D7.
            String requestUrl = AppPreferences.getStringSetting("url", "") + "/v3/packages/" + packageID + "/documents/" + documentID;

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            HttpClient.getInstance().setHeaders(headers);

            // Any exception from the delete or from parsing is caught below, and send then returns
            // null.
            response = parseResponse(HttpClient.getInstance().delete(requestUrl, null));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}
