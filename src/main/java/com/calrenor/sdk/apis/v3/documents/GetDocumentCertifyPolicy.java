/*
 * Fetches the certification policy of one document with a GET request and turns the JSON reply
 * into a GetDocumentCertifyPolicyResponse. The constructor stores the package ID in the base
 * Request and keeps the document ID. send builds the certify URL, installs headers on the shared
 * HttpClient and passes the reply to parseResponse. parseResponse deserializes the body and copies
 * the HTTP status code and message onto it.
 */
package com.calrenor.sdk.apis.v3.documents;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.responses.GetDocumentCertifyPolicyResponse;

import java.util.HashMap;

/**
 * Used to get document certify policy
 */
public class GetDocumentCertifyPolicy extends Request {

    /**
     * String: Document ID
     */
    private String documentID;

    /**
     * Constructor to initialize values
     *
     * @param packageID:  PackageID
     * @param documentID: Document ID
     */
    public GetDocumentCertifyPolicy(String packageID, String documentID) {
        super(packageID);
        this.documentID = documentID;
    }

    @Override
    public Response parseResponse(Response response) {
        // A null or empty body leaves this blank policy response in place, carrying only the
        // status code and message.
        GetDocumentCertifyPolicyResponse apiResponse = new GetDocumentCertifyPolicyResponse();
        if (response.getJsonResponse() != null) {
            if (response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
                Gson gson = new Gson();
                apiResponse = gson.fromJson(response.getJsonResponse(), GetDocumentCertifyPolicyResponse.class);
            }
        }
        apiResponse.setStatusCode(response.getStatusCode());
        apiResponse.setStatusMessage(response.getStatusMessage());
        return apiResponse;
    }

    @Override
    public Response send() {
        GetDocumentCertifyPolicyResponse response = null;
        try {

            // For package "P1" and document "D7" this targets
            // <url>/v3/packages/P1/documents/D7/certify.
            String requestUrl = AppPreferences.getStringSetting("url", "") + "/v3/packages/" + packageID + "/documents/" + documentID + "/certify";

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            // Headers are stored on the shared client instance, so they must be set before the
            // get2 call that sends them.
            HttpClient.getInstance().setHeaders(headers);

            // Any exception from the request, parsing or cast is caught below, so callers receive
            // null and must check for it.
            response = (GetDocumentCertifyPolicyResponse) parseResponse(HttpClient.getInstance().get2(requestUrl));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}
