package com.calrenor.sdk.apis.v3.fields;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;

import java.util.HashMap;

/**
 * Deletes one named field from a package document by sending DELETE to the v3 fields endpoint,
 * with the field name in a JSON body rather than in the URL. The reply is read into a plain
 * Response carrying the HTTP status, and any exception makes send return null.
 */
public class DeleteDocumentField extends Request {
    private String documentID, fieldName;
    /**
     * packageID is assigned directly instead of through super(packageID), so the implicit
     * no-argument Request constructor runs first.
     */
    public DeleteDocumentField(String packageID, String documentID, String fieldName)
    {
        this.fieldName=fieldName;
        this.documentID=documentID;
        this.packageID=packageID;
    }
    @Override
    public Response parseResponse(Response response) {
        Response jsonResponse = new Response();
        if(response.getJsonResponse()!=null && !response.getJsonResponse().isEmpty())
        {
            Gson gson=new Gson();
            jsonResponse=gson.fromJson(response.getJsonResponse(),Response.class);
        }
        jsonResponse.setStatusCode(response.getStatusCode());
        jsonResponse.setStatusMessage(response.getStatusMessage());
        return jsonResponse;
    }

    @Override
    public Response send() {
        Response response = null;
        try
        {
            // The URL stops at /fields, so the target field is identified only by the field_name
            // in the body.
            String urlString = AppPreferences.getStringSetting("url", "") + "/v3/packages/"+packageID+"/documents/"+documentID+"/fields";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            HttpClient.getInstance().setHeaders(headers);
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("field_name", fieldName);
            // The body is a single object, for example {"field_name":"sig1"}, passed to delete on
            // the client that already holds the headers set above.
            Response serverResponse = HttpClient.getInstance().delete(urlString, jsonObject.toString());
            response=parseResponse(serverResponse);
        }
        catch (Exception e)
        {  e.printStackTrace();
        }

        return response;
    }
}
