/*
 * Starts the workflow for a package by posting an empty body to /v3/packages/{packageID}/workflow.
 * The reply is read either as a list of shared documents or as a single response object. packageID
 * is inherited from Request, and the constructor passes its id to Request's constructor. send sets
 * headers on the shared HttpClient, posts, and hands the raw Response to parseResponse.
 */
package com.calrenor.sdk.apis.v3.workflow;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.workflow.responses.SharePackageResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class SharePackage extends Request {
    public SharePackage(String packageID) {
        super(packageID);
    }

    @Override
    public Response parseResponse(Response response) {
        // Default result, returned when the body is empty or cannot be parsed either way.
        SharePackageResponse sharePackageResponse = new SharePackageResponse();
        try {
            if (response.getJsonResponse() != null) {
                if (response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
                    Gson gson = new Gson();
                    // First attempt: a JSON array such as [{...},{...}] gives two ShareDocument
                    // entries, which are copied into a new ArrayList. A JSON object body makes
                    // Gson throw, which jumps to the catch below before the status lines run.
                    SharePackageResponse.ShareDocument[] documents =
                            gson.fromJson(response.getJsonResponse(), SharePackageResponse.ShareDocument[].class);
                    sharePackageResponse.setSharedDocumentList(new ArrayList<>(Arrays.asList(documents)));
                }
            }
            sharePackageResponse.setStatusCode(response.getStatusCode());
            sharePackageResponse.setStatusMessage(response.getStatusMessage());
        } catch (Exception e) {
            // The body is not a document array; parse it as a single response object.
            try {
                // On this fallback path, an empty body returns the default object directly.
                if (response.getJsonResponse() == null || response.getJsonResponse().isEmpty()) {
                    return sharePackageResponse;
                }
                Gson gson = new Gson();
                // Second attempt: the whole body is read as one SharePackageResponse, which
                // replaces the default.
                sharePackageResponse =
                        gson.fromJson(response.getJsonResponse(), SharePackageResponse.class);
            } catch (Exception ex) {
                // If the body is neither an array nor a SharePackageResponse object, the default
                // object is returned with the status fields of the response.
                sharePackageResponse.setStatusCode(response.getStatusCode());
                sharePackageResponse.setStatusMessage(response.getStatusMessage());
                return sharePackageResponse;
            }
            try {
                // Reached only when the object parse succeeded, so the status fields go onto the
                // parsed object.
                sharePackageResponse.setStatusCode(response.getStatusCode());
                sharePackageResponse.setStatusMessage(response.getStatusMessage());
            } catch (Exception ex) {
            }
        }
        return sharePackageResponse;
    }

    @Override
    public Response send() {
        // Stays null if the request throws; otherwise it holds whatever parseResponse returned.
        Response sharePackageResponse = null;
        try {
            String accessToken = AppPreferences.getDecryptedString("access_token", "");
            String language = AppPreferences.getStringSetting("language", "");
            // For id "42" the URL becomes the base URL followed by "/v3/packages/42/workflow".
            String url = AppPreferences.getStringSetting("url", "") + "/v3/packages/" + packageID + "/workflow";

            HashMap<String, String> params = new HashMap<>();
            params.put("Content-Type", "application/json");
            params.put("Accept", "application/json");
            params.put("Authorization", "Bearer " + accessToken);
            params.put("accept-language", language);
            HttpClient.getInstance().setHeaders(params);
            Response response = HttpClient.getInstance().post(url, "", Boolean.FALSE);
            sharePackageResponse = parseResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sharePackageResponse;
    }
}
