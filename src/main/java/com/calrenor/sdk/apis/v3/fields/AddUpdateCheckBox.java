/*
 * Adds or updates a checkbox field on a package document by sending JSON to the v3 fields
 * endpoint, and turns the reply into an AddFieldResponse. send builds the URL and headers and puts
 * the headers on the shared HttpClient instance. It then casts and serializes the request as the
 * subtype that verb requires, sends it, and passes the server reply to parseResponse. Any
 * exception inside send, including a wrong request subtype, is printed and makes send return null.
 */
package com.calrenor.sdk.apis.v3.fields;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.fields.requests.AddFieldCheckBoxRequest;
import com.calrenor.sdk.apis.v3.fields.requests.FieldRequest;
import com.calrenor.sdk.apis.v3.fields.requests.UpdateFieldCheckBoxRequest;
import com.calrenor.sdk.apis.v3.fields.responses.AddFieldResponse;

import java.util.HashMap;

public class AddUpdateCheckBox extends Request {
    /**
     * verb selects the HTTP method; only "POST" and "PUT" are handled. fieldType becomes the last
     * URL path segment.
     */
    private String documentId,verb,fieldType;
    /**
     * Must be an AddFieldCheckBoxRequest for POST and an UpdateFieldCheckBoxRequest for PUT,
     * because send casts it to that type.
     */
    private FieldRequest fieldRequest;
    public AddUpdateCheckBox(String packageID, String documentId, String verb, String fieldType, FieldRequest fieldRequest)
    {
        super(packageID);
        this.documentId=documentId;
        this.fieldRequest=fieldRequest;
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
            // For example, packageID p1, documentId d1 and fieldType checkbox give the url setting
            // followed by /v3/packages/p1/documents/d1/fields/checkbox.
            String urlString = AppPreferences.getStringSetting("url", "") + "/v3/packages/"+packageID+"/documents/"+documentId+"/fields/"+fieldType;
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            // The headers are stored on the singleton client before the request so they apply to
            // the post or put below. The access token is read decrypted from preferences on each
            // call.
            HttpClient.getInstance().setHeaders(headers);
            Gson gson = new Gson();
            Response serverResponse = null;
            // Any other verb leaves serverResponse null; parseResponse then throws, and the catch
            // makes send return null.
            switch(verb)
            {
                case "POST":
                    AddFieldCheckBoxRequest addFieldRequest=(AddFieldCheckBoxRequest)fieldRequest;
                    String jsonRequest=gson.toJson(addFieldRequest);
                    serverResponse = HttpClient.getInstance().post(urlString, jsonRequest,false);
                    break;
                case "PUT":
                    UpdateFieldCheckBoxRequest updateFieldRequest=(UpdateFieldCheckBoxRequest)fieldRequest;
                    jsonRequest=gson.toJson(updateFieldRequest);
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
