/*
 * Moves a workflow recipient from one position to another by PUTting the new position to the
 * reorder endpoint of the existing one. The constructor stores the package ID in the base Request
 * along with both positions. send puts previousOrderID in the path and orderID in the JSON body,
 * installs headers on the shared HttpClient and passes the reply to parseResponse. parseResponse
 * returns a Response carrying the HTTP status code and message.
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
 * Used to change recipient order
 */
public class ChangeRecipientOrder extends Request {

    /**
     * int: Existing order
     */
    private int previousOrderID;
    /**
     * int: New order
     */
    private int orderID;

    /**
     * Constructor to initialize values
     *
     * @param packageID:       Package ID
     * @param previousOrderID: Existing order
     * @param orderID:         New order
     */
    public ChangeRecipientOrder(String packageID, int previousOrderID, int orderID) {
        super(packageID);
        this.previousOrderID = previousOrderID;
        this.orderID = orderID;
    }

    @Override
    public Response parseResponse(Response response) {
        // A null or empty body leaves this new Response in place, holding only the copied status
        // code and message.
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

            // For package "P1", previousOrderID 2 and orderID 1 this targets
            // <url>/v3/packages/P1/workflow/2/reorder, and the body below becomes {"order":1}.
            String requestUrl = AppPreferences.getStringSetting("url", "") + "/v3/packages/" + packageID + "/workflow/" + previousOrderID + "/reorder";

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            // Headers live on the shared client instance, so they must be set before the put call
            // that uses them.
            HttpClient.getInstance().setHeaders(headers);

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("order", orderID);

            // Any exception from the put or from parsing is caught below, and send then returns
            // null.
            response = parseResponse(HttpClient.getInstance().put(requestUrl, jsonObject.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}
