/*
 * Adds a library document to a package by posting its library ID, and reads back an
 * UploadLibraryDocumentResponse. send builds the URL, sets the headers on the HttpClient
 * singleton, posts a one-key JSON body, and casts parseResponse's result to the narrower type. The
 * cast holds because parseResponse always builds an UploadLibraryDocumentResponse. The HTTP status
 * code and message are copied onto that object after parsing.
 */
package com.calrenor.sdk.apis.v3.documents;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.recipients.responses.UploadLibraryDocumentResponse;

import java.util.HashMap;

/**
 * Used to add a document from the library to a package
 */
public class UploadLibraryDocument extends Request {

    private String libraryID;

    public UploadLibraryDocument(String packageID, String libraryID) {
        super(packageID);
        this.libraryID = libraryID;
    }

    @Override
    public Response parseResponse(Response response) {
        // An empty instance is kept when the body is null or blank, so the caller still gets the
        // status code.
        UploadLibraryDocumentResponse apiResponse = new UploadLibraryDocumentResponse();
        if (response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
            apiResponse = new Gson().fromJson(response.getJsonResponse(), UploadLibraryDocumentResponse.class);
        }
        apiResponse.setStatusCode(response.getStatusCode());
        apiResponse.setStatusMessage(response.getStatusMessage());
        return apiResponse;
    }

    /**
     * The return type narrows Request's Response, so callers get the typed reply without casting.
     */
    @Override
    public UploadLibraryDocumentResponse send() {
        UploadLibraryDocumentResponse response = null;
        try {
            String requestUrl = AppPreferences.getStringSetting("url", "") + "/v3/packages/" + packageID + "/documents/library";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            HttpClient.getInstance().setHeaders(headers);

            JsonObject jsonObject = new JsonObject();
            // Example: libraryID "L1" gives the body {"library_id":"L1"}.
            jsonObject.addProperty("library_id", libraryID);

            // Exceptions here, including one from parsing, are caught below, and send then returns
            // null instead of a response.
            response = (UploadLibraryDocumentResponse) parseResponse(HttpClient.getInstance().post(requestUrl, jsonObject.toString(), Boolean.FALSE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}
