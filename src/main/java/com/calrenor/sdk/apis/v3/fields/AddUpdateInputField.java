package com.calrenor.sdk.apis.v3.fields;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.fields.requests.AddFieldTextBoxRequest;
import com.calrenor.sdk.apis.v3.fields.requests.UpdateInputFieldRequest;
import com.calrenor.sdk.apis.v3.fields.responses.AddFieldResponse;

import java.util.HashMap;

/**
 * Adds or updates a text input field on a package document via the v3 fields endpoint. A POST
 * instance is built with an AddFieldTextBoxRequest and a PUT instance with an
 * UpdateInputFieldRequest. send assembles the URL and headers on the shared HttpClient, serializes
 * whichever payload verb selects, and sends it. parseResponse then merges the reply's JSON with
 * its HTTP status into an AddFieldResponse. Failures inside send are printed and yield null.
 */
public class AddUpdateInputField extends Request {
    private String documentId,verb,fieldType;
    private AddFieldTextBoxRequest addFieldTextBoxRequest;
    /**
     * Despite its name, this holds the UpdateInputFieldRequest from the second constructor. It is
     * null when the first constructor was used, and addFieldTextBoxRequest is null when the second
     * one was.
     */
    private UpdateInputFieldRequest updateFieldTextBoxRequest;
    public AddUpdateInputField(String packageID, String documentId, String verb, String fieldType, AddFieldTextBoxRequest addFieldTextBoxRequest)
    {
        super(packageID);
        this.documentId = documentId;
        this.addFieldTextBoxRequest =addFieldTextBoxRequest;
        this.verb=verb;
        this.fieldType = fieldType;
    }
    public AddUpdateInputField(String packageID, String documentId, String verb, String fieldType, UpdateInputFieldRequest updateFieldTextBoxRequest)
    {
        super(packageID);
        this.documentId = documentId;
        this.updateFieldTextBoxRequest=updateFieldTextBoxRequest;
        this.verb=verb;
        this.fieldType = fieldType;
    }
    @Override
    public Response parseResponse(Response response) {
        AddFieldResponse addFieldResponse= new AddFieldResponse();
        if(response.getJsonResponse()!=null && !response.getJsonResponse().isEmpty())
        {
            Gson gson = new Gson();
            addFieldResponse=gson.fromJson(response.getJsonResponse(), AddFieldResponse.class);
        }
        addFieldResponse.setStatusCode(response.getStatusCode());
        addFieldResponse.setStatusMessage(response.getStatusMessage());
        return addFieldResponse;
    }

    @Override
    public Response send() {
        Response addFieldResponse = null;
        try
        {
            // For example, fieldType text with packageID p1 and documentId d1 targets
            // /v3/packages/p1/documents/d1/fields/text under the configured base url.
            String urlString = AppPreferences.getStringSetting("url", "") + "/v3/packages/"+packageID+"/documents/"+documentId+"/fields/"+fieldType;
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            // The header map is handed to the singleton client, so the token and language read
            // here apply to the request made just below.
            HttpClient.getInstance().setHeaders(headers);
            Gson gson = new Gson();
            Response serverResponse = null;
            String jsonRequest;
            // The verb must match the constructor: with any other value serverResponse stays null
            // and the resulting exception makes send return null.
            switch(verb)
            {
                case "POST":
                    jsonRequest = gson.toJson(addFieldTextBoxRequest);
                    serverResponse = HttpClient.getInstance().post(urlString, jsonRequest,false);
                    break;
                case "PUT":
                     jsonRequest=gson.toJson(updateFieldTextBoxRequest);
                    serverResponse = HttpClient.getInstance().put(urlString, jsonRequest);
                    break;
            }

            addFieldResponse=parseResponse(serverResponse);
        }
        catch (Exception e)
        {  e.printStackTrace();
        }

        return addFieldResponse;
    }
}
