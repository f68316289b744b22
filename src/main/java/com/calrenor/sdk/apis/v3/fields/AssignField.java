/*
 * Sets field assignments for a package document by PUTting a JSON array of field_name/order
 * objects to the v3 fields/assign endpoint. The array is built either from a list of
 * AssignFieldRequest or from one request when the list is absent or empty. The reply is read into
 * a plain Response whose status comes from the HTTP reply. Errors inside send are printed and send
 * returns null.
 */
package com.calrenor.sdk.apis.v3.fields;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.fields.requests.AssignFieldRequest;

import java.util.ArrayList;
import java.util.HashMap;

public class AssignField extends Request {
    /**
     * The single-request constructor leaves this as the empty initial list, which is what makes
     * send choose assignFieldRequest instead.
     */
    private ArrayList<AssignFieldRequest> assignFieldList = new ArrayList<>();
    private AssignFieldRequest assignFieldRequest;
    private String documentId;
    public AssignField(String packageID, String documentId, ArrayList<AssignFieldRequest> assignFieldList)
    {
        super(packageID);
        this.documentId=documentId;
        this.assignFieldList=assignFieldList;
    }
    public AssignField(String packageID, String documentId, AssignFieldRequest assignFieldRequest)
    {
        super(packageID);
        this.documentId=documentId;
        this.assignFieldRequest=assignFieldRequest;
    }
    @Override
    public Response parseResponse(Response response) {
        Response parsedResponse = new Response();
        if(response.getJsonResponse()!=null && !response.getJsonResponse().isEmpty())
        {
            Gson gson = new Gson();
            parsedResponse=gson.fromJson(response.getJsonResponse(), Response.class);
        }
        parsedResponse.setStatusCode(response.getStatusCode());
        parsedResponse.setStatusMessage(response.getStatusMessage());
        return parsedResponse;
    }

    @Override
    public Response send() {
        Response response = null;
        try
        {
            String urlString = AppPreferences.getStringSetting("url", "") + "/v3/packages/"+packageID+"/documents/"+documentId+"/fields/assign";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            HttpClient.getInstance().setHeaders(headers);
            JsonArray jsonArray = new JsonArray();
            // An empty or null list falls back to the single request. If that was never set
            // either, the getter call throws and send returns null from the catch.
            if(assignFieldList==null || assignFieldList.isEmpty()) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("field_name", assignFieldRequest.getFieldName());
                jsonObject.addProperty("order", assignFieldRequest.getOrder());
                jsonArray.add(jsonObject);
            }
            else{
                // Each list entry becomes one array element in list order. For example, two
                // entries a and b produce
                // [{"field_name":"a","order":…},{"field_name":"b","order":…}] with each entry's
                // getOrder value.
                for(int i=0; i< assignFieldList.size(); i++)
                {
                    AssignFieldRequest assignFieldRequest=assignFieldList.get(i);
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("field_name", assignFieldRequest.getFieldName());
                    jsonObject.addProperty("order", assignFieldRequest.getOrder());
                    jsonArray.add(jsonObject);
                }
            }
            // The whole array goes in one PUT body after the headers were set on the shared
            // client.
            Response serverResponse = HttpClient.getInstance().put(urlString, jsonArray.toString());
            response=parseResponse(serverResponse);
        }
        catch (Exception e)
        {  e.printStackTrace();
        }

        return response;
    }
}
