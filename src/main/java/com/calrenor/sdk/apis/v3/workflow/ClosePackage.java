/*
 * Asks the server to close one package by issuing a GET to /v3/packages/{packageID}/close with the
 * inbox folder header. send builds the URL and headers from AppPreferences, calls get2 on the
 * shared HttpClient, and hands the result to parseResponse, which returns a plain Response.
 */
package com.calrenor.sdk.apis.v3.workflow;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;

import java.util.HashMap;

public class ClosePackage extends Request {
    private String packageID;

    public ClosePackage(String packageID) {
        this.packageID = packageID;
    }

    @Override
    public Response parseResponse(Response response) {
        // A base Response is returned as it is when the body is empty; otherwise Gson builds one
        // from the body. In both cases the status code and message are copied from the raw
        // response last.
        Response packageClosedResponse = new Response();
        if (response.getJsonResponse() != null) {
            if (response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
                Gson gson = new Gson();
                packageClosedResponse = gson.fromJson(response.getJsonResponse(), Response.class);
            }
        }
        packageClosedResponse.setStatusCode(response.getStatusCode());
        packageClosedResponse.setStatusMessage(response.getStatusMessage());
        return packageClosedResponse;
    }

    @Override
    public Response send() {
        Response packageClosedResponse = null;
        try {
            String accessToken = AppPreferences.getDecryptedString("access_token", "");
            String language = AppPreferences.getStringSetting("language", "");
            // For packageID "42" the URL becomes the base URL followed by "/v3/packages/42/close".
            String url = AppPreferences.getStringSetting("url", "") + "/v3/packages/" + packageID + "/" + "close";

            HashMap<String, String> params = new HashMap<>();
            params.put("Content-Type", "application/json");
            params.put("Accept", "application/json");
            params.put("x-folder", "inbox");
            params.put("Authorization", "Bearer " + accessToken);
            params.put("accept-language", language);

            HttpClient.getInstance().setHeaders(params);

            Response response = HttpClient.getInstance().get2(url);
            packageClosedResponse = parseResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when any step above threw; the exception is only printed.
        return packageClosedResponse;
    }
}
