/*
 * Sends a PUT that turns certification of one package document on or off, together with a
 * permission level and whether its form fields are locked, and reads back a plain Response. send
 * builds the URL from the stored server address, sets the headers on the HttpClient singleton,
 * writes a three-key JSON body, and passes the raw reply to parseResponse. parseResponse copies
 * the HTTP status code and message onto the result.
 */
package com.calrenor.sdk.apis.v3.documents;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;

import java.util.HashMap;

/**
 * Used to certify a document, or stop certifying it, and to lock its form fields
 */
public class UpdateDocumentCertifyPolicy extends Request {

    private String documentID;

    /**
     * certify is sent as the body's enabled key, and lockForm as its lock_form key.
     */
    private boolean certify, lockForm;

    /**
     * NO_CHANGES_ALLOWED, FORM_FILLING_ALLOWED, FORM_FILLING_WITH_ANNOTATIONS_ALLOWED or ""
     */
    private String permission;

    public UpdateDocumentCertifyPolicy(String packageID, String documentID, boolean certify, boolean lockForm, String permission) {
        super(packageID);
        this.documentID = documentID;
        this.certify = certify;
        this.lockForm = lockForm;
        this.permission = permission;
    }

    @Override
    public Response parseResponse(Response response) {
        // A null or blank body leaves this empty Response, which still gets the status set below.
        Response apiResponse = new Response();
        if (response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
            apiResponse = new Gson().fromJson(response.getJsonResponse(), Response.class);
        }
        apiResponse.setStatusCode(response.getStatusCode());
        apiResponse.setStatusMessage(response.getStatusMessage());
        return apiResponse;
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            String requestUrl = AppPreferences.getStringSetting("url", "") + "/v3/packages/" + packageID + "/documents/" + documentID + "/certify";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            HttpClient.getInstance().setHeaders(headers);

            // Example: certify true, permission FORM_FILLING_ALLOWED and lockForm false give
            // {"enabled":true,"permission":"FORM_FILLING_ALLOWED","lock_form":false}, with the
            // keys kept in insertion order.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("enabled", certify);
            jsonObject.addProperty("permission", permission);
            jsonObject.addProperty("lock_form", lockForm);

            // Any exception thrown while sending or parsing is caught below, and send then returns
            // null.
            response = parseResponse(HttpClient.getInstance().put(requestUrl, jsonObject.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}
