/*
 * Fetches the details of one document with a GET to the base URL plus
 * "/v2/documents/<packageID>/details". The packageID field belongs to Request and is filled by the
 * constructor. The reply is parsed into a DocumentDetailResponse that carries the status code and
 * message.
 */
package com.calrenor.sdk.apis.v2;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v2.responses.DocumentDetailResponse;

import java.util.HashMap;

public class DocumentDetail extends Request {

    public DocumentDetail(String packageID) {
        // Hands the id to Request, whose packageID field send uses to build the path.
        super(packageID);
    }

    @Override
    public Response parseResponse(Response response) {
        // Starts as an empty DocumentDetailResponse, so an empty body still gives that type, with
        // only the status set.
        DocumentDetailResponse responseObject = new DocumentDetailResponse();
        if (response.getJsonResponse() != null && response != null
                && !response.getJsonResponse().isEmpty()) {
            responseObject = new Gson().fromJson(response.getJsonResponse(), DocumentDetailResponse.class);
        }
        responseObject.setStatusCode(response.getStatusCode());
        responseObject.setStatusMessage(response.getStatusMessage());
        return responseObject;
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            // For an id "abc", the URL becomes "<url>/v2/documents/abc/details".
            String apiURL = AppPreferences.getStringSetting("url", "")
                    + "/v2/documents/" + packageID + "/details";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            HttpClient.getInstance().setHeaders(headers);
            response = parseResponse(HttpClient.getInstance().get(apiURL));

        } catch (Exception ex) {
            // Any exception makes send return null.
            ex.printStackTrace();
        }
        return response;
    }

}
