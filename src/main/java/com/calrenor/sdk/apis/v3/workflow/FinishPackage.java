/*
 * Marks a package finished by posting an empty body to /v3/packages/{packageID}/finish/. packageID
 * is not declared here, so it is a field inherited from Request, and the constructor hands its id
 * to Request's constructor. send sets headers on the shared HttpClient, posts, and passes the
 * reply to parseResponse, which returns a plain Response.
 */
package com.calrenor.sdk.apis.v3.workflow;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;

import java.util.HashMap;

public class FinishPackage extends Request {

    public FinishPackage(String packageID) {
        super(packageID);
    }

    @Override
    public Response parseResponse(Response response) {
        // The default is kept for an empty body; the raw status fields are copied last, overriding
        // any from the body.
        Response packageFinishedResponse = new Response();
        if (response.getJsonResponse() != null) {
            if (response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
                Gson gson = new Gson();
                packageFinishedResponse = gson.fromJson(response.getJsonResponse(), Response.class);
            }
        }
        packageFinishedResponse.setStatusCode(response.getStatusCode());
        packageFinishedResponse.setStatusMessage(response.getStatusMessage());
        return packageFinishedResponse;
    }

    @Override
    public Response send() {
        Response packageFinishedResponse = null;
        try {
            String accessToken = AppPreferences.getDecryptedString("access_token", "");
            String language = AppPreferences.getStringSetting("language", "");
            // The path keeps a trailing slash: id "42" gives "/v3/packages/42/finish/".
            String url = AppPreferences.getStringSetting("url", "") + "/v3/packages/" + packageID + "/finish/";

            HashMap<String, String> params = new HashMap<>();
            params.put("Content-Type", "application/json");
            params.put("Accept", "application/json");
            params.put("Authorization", "Bearer " + accessToken);
            params.put("accept-language", language);

            HttpClient.getInstance().setHeaders(params);
            Response response = HttpClient.getInstance().post(url, "", Boolean.FALSE);
            packageFinishedResponse = parseResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null if anything in the try block threw.
        return packageFinishedResponse;
    }
}
