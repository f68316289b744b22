/*
 * Deletes one document with a DELETE to the base URL plus "/v2/documents/" and the id of the
 * DocumentResponse given to the constructor. The request has no body and uses the stored access
 * token as bearer. The reply becomes a plain Response carrying the status code and message.
 */
package com.calrenor.sdk.apis.v2;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v2.responses.DocumentResponse;

import java.util.HashMap;

public class DeleteDocument extends Request {
    /**
     * send reads only its document id, to build the path.
     */
    private DocumentResponse documentResponse;

    public DeleteDocument(DocumentResponse documentResponse) {
        this.documentResponse = documentResponse;
    }

    public DocumentResponse getDocumentResponse() {
        return documentResponse;
    }

    @Override
    public Response parseResponse(Response response) {
        // Returns a blank Response when the body is empty, so a delete that returns no content
        // still reports its status code.
        Response responseObject = new Response();
        if (response.getJsonResponse() != null && response != null && !response.getJsonResponse().isEmpty()) {
            responseObject = new Gson().fromJson(response.getJsonResponse(), Response.class);
        }
        responseObject.setStatusCode(response.getStatusCode());
        responseObject.setStatusMessage(response.getStatusMessage());
        return responseObject;
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            // For a document id "42", the URL becomes "<url>/v2/documents/42".
            String apiURL = AppPreferences.getStringSetting("url", "")
                    + "/v2/documents/" + documentResponse.getDocumentId();
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            HttpClient.getInstance().setHeaders(headers);

            // Passes null as the body, because the document is named by the URL alone.
            response = parseResponse(HttpClient.getInstance().delete(apiURL, null));
        } catch (Exception ex) {
            // On any exception send returns null.
            ex.printStackTrace();
        }
        return response;
    }

}
