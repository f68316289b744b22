/*
 * Posts one initials image for a named field of a document, with a flag asking to apply it to all
 * matching fields, and turns the reply into a Response. send assembles the address from the stored
 * url preference, the inherited packageID and documentID, sets headers on the shared HttpClient,
 * then posts a JSON body of field_name, image and apply_to_all.
 */
package com.calrenor.sdk.apis.v3.fields;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;

import java.util.HashMap;

public class FillInitials extends Request {
    private String documentID;
    private String signatureImage;
    private String fieldName;
    private boolean applyToAll;

    /**
     * As in the other requests here, url only reaches the superclass; the address used by send is
     * built from preferences.
     */
    public FillInitials(String url, String documentID, String fieldName, String signatureImage, boolean applyToAll) {
        super(url);

        this.documentID = documentID;
        this.fieldName = fieldName;
        this.signatureImage = signatureImage;
        this.applyToAll = applyToAll;
    }

    public String getDocumentID() {
        return documentID;
    }

    public boolean isApplyToAll() {
        return applyToAll;
    }

    @Override
    public Response parseResponse(Response response) {
        Response responseData = new Response();
        // Only non-empty JSON is parsed; status code and message always come from the raw reply,
        // overriding any parsed values.
        if (response.getJsonResponse() != null && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty())
            responseData = new Gson().fromJson(response.getJsonResponse(), Response.class);

        responseData.setStatusCode(response.getStatusCode());
        responseData.setStatusMessage(response.getStatusMessage());
        return responseData;
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            String url = AppPreferences.getStringSetting("url", "") + "/v3/packages/" + packageID + "/documents/" + documentID + "/initial";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            HttpClient.getInstance().setHeaders(headers);

            JsonObject jsonBodyParam = new JsonObject();
            jsonBodyParam.addProperty("field_name", fieldName);
            jsonBodyParam.addProperty("image", signatureImage);
            jsonBodyParam.addProperty("apply_to_all", applyToAll);

            response = parseResponse(HttpClient.getInstance().post(url, jsonBodyParam.toString(), false));
        } catch (Exception e) {
            // On any exception the trace is printed and null is returned, so callers must check
            // for a null Response.
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Changes the document targeted by the next send, since documentID is read only when send
     * builds the address.
     */
    public void setDocumentID(String documentID) {
        this.documentID = documentID;
    }

}
