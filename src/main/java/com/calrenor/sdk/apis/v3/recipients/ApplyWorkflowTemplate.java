/*
 * Applies a named workflow template to a document in a package by POSTing the template name and an
 * apply-to-all flag as JSON to the document's template endpoint. The reply is parsed into an
 * AddPackageResponse, with the raw status copied over. send declares that narrower type as its
 * return, so callers need no cast.
 */
package com.calrenor.sdk.apis.v3.recipients;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.workflow.responses.AddPackageResponse;

import java.util.HashMap;

public class ApplyWorkflowTemplate extends Request
{
    /**
     * documentID fills the URL path, while templateName and isApplyAll fill the body.
     */
    private String documentID, templateName, template_id;
    private boolean isApplyAll;

    public ApplyWorkflowTemplate(String packageID, String documentID, String templateName, String template_id, boolean isApplyAll) {
        // Calls the no-argument Request constructor, then assigns the inherited packageID field
        // directly; send reads that field for the URL.
        super();
        this.packageID = packageID;
        this.documentID = documentID;
        this.templateName = templateName;
        this.template_id = template_id;
        this.isApplyAll = isApplyAll;
    }

    @Override
    public Response parseResponse(Response res) {
        AddPackageResponse response = new AddPackageResponse();

        // A null or empty body keeps the blank AddPackageResponse, so only the status is filled.
        if (res.getJsonResponse() != null) {
            if (res.getJsonResponse() != null && !res.getJsonResponse().isEmpty())
            {

                Gson gson = new Gson();
                response =   gson.fromJson (res.getJsonResponse(), AddPackageResponse.class);
            }
        }

        response.setStatusCode (res.getStatusCode());
        response.setStatusMessage (res.getStatusMessage());
        return response;
    }

    @Override
    public AddPackageResponse send() {

        AddPackageResponse response=null;
        try {
            String url = AppPreferences.getStringSetting("url", "");


            // Package P1 and document D2 give the path /v3/packages/P1/documents/D2/template.
            url = url + "/v3/packages/"+packageID+"/documents" + "/"+ documentID +"/template";

            HashMap<String, String> headers = new HashMap<>();
            headers.put ("Content-Type", "application/json");
            headers.put("Accept", "application/json" );
            headers.put ("Authorization", ("Bearer " + AppPreferences.getDecryptedString("access_token", "")));
            headers.put("accept-language", AppPreferences.getStringSetting("language",""));


            HttpClient.getInstance().setHeaders (headers);

            JsonObject requestBody = new JsonObject();
            requestBody.addProperty("template_name", templateName);
            // Body example: {"template_name":"Standard","apply_to_all":true}, with the flag
            // written as a JSON boolean rather than a string.
            requestBody.addProperty("apply_to_all", isApplyAll);

            Response res =  HttpClient.getInstance ().post(url, requestBody.toString(), false);
            // The cast holds because parseResponse creates an AddPackageResponse on every path,
            // even though it is declared to return Response.
            response = (AddPackageResponse) parseResponse (res);

        }
        catch (Exception e)
        {
            // Any failure leaves response null, and null is returned.
            e.printStackTrace();
        }

        return response;
    }
}
