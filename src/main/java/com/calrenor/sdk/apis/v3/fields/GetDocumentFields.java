/*
 * Fetches the field definitions of one workflow document and returns them as a
 * GetDocumentFieldsResponse, the same type FillFormFields takes as input. send builds the address
 * from the stored url preference, the inherited packageID and the document's id, sets headers on
 * the shared HttpClient and hands the raw GET reply to parseResponse.
 */
package com.calrenor.sdk.apis.v3.fields;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;

import java.util.HashMap;

public class GetDocumentFields extends Request {

    private GetWorkflowDetailsResponse.Documents document;

    public GetDocumentFields(String url, GetWorkflowDetailsResponse.Documents document) {
        super(url);
        this.document = document;
    }

    /**
     * Returns the workflow document given to the constructor, whose id send uses to build the
     * address.
     */
    public GetWorkflowDetailsResponse.Documents getDocument() {
        return document;
    }

    @Override
    public Response parseResponse(Response response) {
        // The default object is already a GetDocumentFieldsResponse, so the result can be cast to
        // that type even when the reply body is null or empty; status code and message are copied
        // from the raw reply last.
        Response responseData = new GetDocumentFieldsResponse();
        if (response.getJsonResponse() != null && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty())
            responseData = new Gson().fromJson(response.getJsonResponse(), GetDocumentFieldsResponse.class);

        responseData.setStatusCode(response.getStatusCode());
        responseData.setStatusMessage(response.getStatusMessage());
        return responseData;
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            // document must be non-null; otherwise the NullPointerException is caught below and
            // send returns null.
            String url = AppPreferences.getStringSetting("url", "") + "/v3/packages/" + packageID + "/documents/" + document.getDocumentId() + "/fields/0";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            // Unlike the two save requests, this one also sends an x-base64 header set to false.
            headers.put("x-base64", "false");
            HttpClient.getInstance().setHeaders(headers);
            response = parseResponse(HttpClient.getInstance().get2(url));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}
