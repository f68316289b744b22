/*
 * Fetches the permissions for one workflow step of a document with an HTTP GET and turns the reply
 * into a PermissionsResponse. send builds the URL from the stored url setting, the inherited
 * packageID and the order value. It then gives the auth and language headers to the HttpClient
 * instance and passes the raw Response to parseResponse. parseResponse copies the HTTP status code
 * and message onto the typed result whether or not a body came back.
 */
package com.calrenor.sdk.apis.v2;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v2.responses.PermissionsResponse;

import java.util.HashMap;

public class PermissionsRequest extends Request {

    /**
     * Workflow step that is placed in the URL path. setOrder can change it, so any change must
     * happen before send.
     */
    private String order;

    public PermissionsRequest(String documentId, String order) {
        super(documentId);
        this.order = order;
    }

    public String getOrder() {
        return order;
    }

    @Override
    public Response parseResponse(Response response) {
        Response responsePermissions = new PermissionsResponse();
        // A null or empty body skips Gson and yields an empty PermissionsResponse that still
        // carries the status, so callers can check the code on failed calls.
        if (response.getJsonResponse() != null && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
            responsePermissions = new Gson().fromJson(response.getJsonResponse(), PermissionsResponse.class);
        }
        responsePermissions.setStatusCode(response.getStatusCode());
        responsePermissions.setStatusMessage(response.getStatusMessage());
        return responsePermissions;
    }

    @Override
    public Response send() {
        Response messageListResponse = null;
        try {
            // With order "3" the path ends in /workflow/3/permissions. An unset url setting falls
            // back to "", which leaves only the path.
            String strUrl = AppPreferences.getStringSetting("url", "") + "/v2/documents/" + packageID + "/workflow/" + order + "/permissions";
            final HashMap<String, String> headersMap = new HashMap<String, String>();
            headersMap.put("Content-Type", "application/json");
            headersMap.put("Accept", "application/json");
            headersMap.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headersMap.put("accept-language", AppPreferences.getStringSetting("language", ""));
            // The headers go to the client before the request because get2 takes only the URL.
            HttpClient.getInstance().setHeaders(headersMap);
            messageListResponse = HttpClient.getInstance().get2(strUrl);
            return parseResponse(messageListResponse);

        } catch (Exception e) {
            e.printStackTrace();
            // send returns null on any exception, including a parse error, instead of returning a
            // response.
            return null;
        }

    }

    public void setOrder(String order) {
        this.order = order;
    }
}
