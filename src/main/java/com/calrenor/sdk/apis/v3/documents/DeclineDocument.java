/*
 * Declines a package by POSTing a JSON body holding the reason to the package's decline endpoint,
 * then converts the reply into a plain Response. The constructor stores the package ID in the base
 * Request and keeps the order and reason. send reads only the reason; order is exposed through its
 * getter and setter. parseResponse copies the HTTP status code and message onto whatever it
 * parses.
 */
package com.calrenor.sdk.apis.v3.documents;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;

import java.util.HashMap;

/**
 * Used to decline document
 */
public class DeclineDocument extends Request {

    /**
     * String: Order
     */
    private String order;
    /**
     * String: Reason sent with the decline
     */
    private String reason;

    public DeclineDocument(String packageID, String order, String reason) {
        super(packageID);
        this.order = order;
        this.reason = reason;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    @Override
    public Response parseResponse(Response response) {
        // A null or empty body leaves this new Response in place, holding only the status code and
        // message copied below.
        Response apiResponse = new Response();
        if (response.getJsonResponse() != null) {
            if (response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
                Gson gson = new Gson();
                apiResponse = gson.fromJson(response.getJsonResponse(), Response.class);
            }
        }
        apiResponse.setStatusCode(response.getStatusCode());
        apiResponse.setStatusMessage(response.getStatusMessage());
        return apiResponse;
    }

    @Override
    public Response send() {
        Response response = null;
        try {

            // For package "P1" this gives <url>/v3/packages/P1/decline, and the body below becomes
            // {"reason": reason}.
            String requestUrl = AppPreferences.getStringSetting("url", "") + "/v3/packages/" + packageID + "/decline";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            // Headers are stored on the shared client, so they are set here, ahead of the post
            // that must carry them.
            HttpClient.getInstance().setHeaders(headers);

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("reason", reason);

            // Exceptions from the request or from parsing are caught below and leave the result
            // null.
            response = parseResponse(HttpClient.getInstance().post(requestUrl, jsonObject.toString(), Boolean.FALSE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}
