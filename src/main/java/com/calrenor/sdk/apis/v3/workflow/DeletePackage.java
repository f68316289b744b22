/*
 * Deletes the package described by a PackageResponse by sending an HTTP DELETE to
 * /v3/packages/{id}. The caller passes the package object in, and getPackage hands the same
 * reference back. send builds headers from AppPreferences, calls delete on the shared HttpClient,
 * and parses the result into a plain Response.
 */
package com.calrenor.sdk.apis.v3.workflow;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.workflow.responses.PackageResponse;

import java.util.HashMap;

public class DeletePackage extends Request {

    /**
     * Stored as passed; the id for the URL is read from it only when send runs, not at
     * construction.
     */
    private PackageResponse aPackage;

    public DeletePackage(PackageResponse aPackage) {
        this.aPackage = aPackage;
    }

    public PackageResponse getPackage() {
        return aPackage;
    }

    @Override
    public Response parseResponse(Response response) {
        // Gson's result replaces this default only for a non-empty body, and the raw status code
        // and message are then set on whichever object is kept.
        Response deleteResponse = new Response();
        if (response.getJsonResponse() != null) {
            if (response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
                Gson gson = new Gson();
                deleteResponse = gson.fromJson(response.getJsonResponse(), Response.class);
            }
        }
        deleteResponse.setStatusCode(response.getStatusCode());
        deleteResponse.setStatusMessage(response.getStatusMessage());
        return deleteResponse;
    }

    @Override
    public Response send() {
        Response deleteResponse = null;
        try {
            String accessToken = AppPreferences.getDecryptedString("access_token", "");
            String language = AppPreferences.getStringSetting("language", "");
            // A null aPackage makes getPackageId throw here, and the catch below turns that into a
            // null result.
            String url = AppPreferences.getStringSetting("url", "") + "/v3/packages/" + aPackage.getPackageId();

            HashMap<String, String> params = new HashMap<>();
            params.put("Content-Type", "application/json");
            params.put("Accept", "application/json");
            params.put("Authorization", "Bearer " + accessToken);
            params.put("accept-language", language);

            HttpClient.getInstance().setHeaders(params);
            Response response = HttpClient.getInstance().delete(url, null);
            deleteResponse = parseResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null if any step in the try block failed.
        return deleteResponse;
    }
}
