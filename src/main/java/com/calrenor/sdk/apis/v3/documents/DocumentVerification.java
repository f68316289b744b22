/*
 * Fetches every verification entry for one document with a GET request and returns them as a list
 * inside a VerificationListResponse. send builds the verification URL, installs headers on the
 * shared HttpClient and passes the reply to parseResponse. parseResponse deserializes the body as
 * a JSON array of Verification objects and copies the HTTP status. Unlike the single-field lookup,
 * it keeps every entry.
 */
package com.calrenor.sdk.apis.v3.documents;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationListResponse;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Used to get document verification status
 */
public class DocumentVerification extends Request {

    /**
     * String: Document ID
     */
    private String documentID;

    /**
     * Constructor to initialize values
     *
     * @param packageID:  Package ID
     * @param documentID: Document ID
     */
    public DocumentVerification(String packageID, String documentID) {
        super(packageID);
        this.documentID = documentID;
    }

    @Override
    public Response parseResponse(Response response) {
        // This object is returned even when parsing fails, because the try block below catches any
        // Exception. A failed parse leaves the list unset and skips the status copy.
        VerificationListResponse apiResponse = new VerificationListResponse();
        try {
            if (response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
                Gson gson = new Gson();
                // The body must be a top-level JSON array; an object body makes Gson throw, and
                // the catch below handles it.
                VerificationResponse.Verification[] verificationList = gson.fromJson(response.getJsonResponse(),
                        VerificationResponse.Verification[].class);
                // Arrays.asList returns a fixed-size view, so the entries are copied into a
                // resizable ArrayList.
                apiResponse.setVerificationList(new ArrayList<>(Arrays.asList(verificationList)));
            }
            apiResponse.setStatusCode(response.getStatusCode());
            apiResponse.setStatusMessage(response.getStatusMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apiResponse;
    }

    @Override
    public Response send() {
        VerificationListResponse response = null;
        try {

            // For package "P1" and document "D7" this targets
            // <url>/v3/packages/P1/documents/D7/verification.
            String requestUrl = AppPreferences.getStringSetting("url", "") + "/v3/packages/" + packageID + "/documents/" + documentID + "/verification";

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            HttpClient.getInstance().setHeaders(headers);

            // The cast holds because parseResponse always returns a VerificationListResponse; only
            // a failure in the request itself leaves response null.
            response = (VerificationListResponse) parseResponse(HttpClient.getInstance().get2(requestUrl));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}
