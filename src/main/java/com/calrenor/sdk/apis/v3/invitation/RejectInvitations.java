/*
 * Rejects invitations by sending a DELETE to "/v3/account/invitations/", authorised with the
 * user's decrypted access token. parseResponse parses any non-empty JSON body into a plain
 * Response. It then overwrites that object's status code and message with those of the HTTP reply.
 */
package com.calrenor.sdk.apis.v3.invitation;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.invitation.responses.InvitationResponse;

import java.util.HashMap;

public class RejectInvitations extends Request {

    private InvitationResponse invitationResponse;


    @Override
    public Response parseResponse(Response httpResponse) {
        Response response =new Response();
        if (httpResponse.getJsonResponse() != null && httpResponse.getJsonResponse() != null &&
                !httpResponse.getJsonResponse().isEmpty()) {
            Gson gson = new Gson();
            response = gson.fromJson(httpResponse.getJsonResponse(), Response.class);

        }

        // Applied after parsing, so the HTTP status wins over any status fields present in the
        // JSON.
        response.setStatusCode(httpResponse.getStatusCode());
        response.setStatusMessage(httpResponse.getStatusMessage());

        return response;
    }

    @Override
    public Response send() {
        Response response = null;

        try
        {
            String versionCall = "/v3/account/invitations/";
            String url = AppPreferences.getStringSetting("url", "") + versionCall;
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept","application/json");
            headers.put("Authorization", "Bearer "+ AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));

            HttpClient.getInstance().setHeaders(headers);

            // Passes null as the second argument, and no fields from invitationResponse go with
            // the call.
            Response httpResponse = HttpClient.getInstance().delete(url,null);

            response = parseResponse(httpResponse);

        } catch (Exception e)
        {
            // On any exception the trace is printed and send returns null.
            e.printStackTrace();
        }

        return response;
    }
}
