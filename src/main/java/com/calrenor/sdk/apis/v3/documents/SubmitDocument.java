/*
 * Submits a whole package with a POST whose body is empty, then maps the reply to a plain
 * Response. send builds the URL from the stored server address and the package ID, sets the
 * headers on the HttpClient singleton, posts, and passes the raw reply through parseResponse.
 * parseResponse copies the HTTP status code and message onto the result.
 */
package com.calrenor.sdk.apis.v3.documents;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;

import java.util.HashMap;

/**
 * Used by an editor to submit the package once the fields are filled
 */
public class SubmitDocument extends Request {

    /**
     * Held like ApproveDocument's order; the body is empty.
     */
    private String order;

    public SubmitDocument(String packageID, String order) {
        super(packageID);
        this.order = order;
    }

    @Override
    public Response parseResponse(Response response) {
        // A null or blank body leaves this empty Response, which still receives the status code
        // and message below.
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
            String requestUrl = AppPreferences.getStringSetting("url", "") + "/v3/packages/" + packageID + "/submit";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            HttpClient.getInstance().setHeaders(headers);

            // The body is an empty string. Any exception here, including one from parsing, is
            // caught below, and send then returns null.
            response = parseResponse(HttpClient.getInstance().post(requestUrl, "", Boolean.FALSE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}
