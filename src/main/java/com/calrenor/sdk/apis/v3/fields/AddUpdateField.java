/*
 * Adds or updates a generic field on a package document through the v3 fields endpoint. Each
 * constructor stores one payload type: the AddFieldRequest one serves POST and the
 * UpdateFieldRequest one serves PUT. send sets headers on the shared HttpClient and serializes the
 * payload that matches verb. It sends that payload and hands the reply to parseResponse, which
 * builds an AddFieldResponse carrying the HTTP status. Exceptions are printed, and send then
 * returns null.
 */
package com.calrenor.sdk.apis.v3.fields;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.fields.requests.AddFieldRequest;
import com.calrenor.sdk.apis.v3.fields.requests.UpdateFieldRequest;
import com.calrenor.sdk.apis.v3.fields.responses.AddFieldResponse;

import java.util.HashMap;

public class AddUpdateField extends Request {
    private String documentId, verb, fieldType;
    /**
     * Only one of these two payloads is set per instance and the other stays null, so the verb
     * passed must match the constructor used.
     */
    private AddFieldRequest addFieldRequest;
    private UpdateFieldRequest updateFieldRequest;
    public AddUpdateField(String packageID, String documentId, String verb, String fieldType, AddFieldRequest addFieldRequest)
    {
        super(packageID);
        this.documentId=documentId;
        this.addFieldRequest=addFieldRequest;
        this.verb=verb;
        this.fieldType = fieldType;
    }
    public AddUpdateField(String packageID, String documentId, String verb, String fieldType, UpdateFieldRequest updateFieldRequest)
    {
        super(packageID);
        this.documentId = documentId;
        this.updateFieldRequest=updateFieldRequest;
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
            // The URL is the stored base url plus
            // /v3/packages/{packageID}/documents/{documentId}/fields/{fieldType}; an unset url
            // setting leaves only the path.
            String urlString = AppPreferences.getStringSetting("url", "") + "/v3/packages/"+packageID+"/documents/"+documentId+"/fields/"+fieldType;
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            // The headers go onto the singleton client and must be set before post or put, which
            // send on the same instance.
            HttpClient.getInstance().setHeaders(headers);
            Gson gson = new Gson();
            Response serverResponse = null;
            String jsonRequest;
            // A verb other than "POST" or "PUT" leaves serverResponse null; parseResponse then
            // throws, and send returns null from the catch.
            switch(verb)
            {
                case "POST":
                    jsonRequest = gson.toJson(addFieldRequest);
                    serverResponse = HttpClient.getInstance().post(urlString, jsonRequest,false);
                    break;
                case "PUT":
                    jsonRequest = gson.toJson(updateFieldRequest);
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
