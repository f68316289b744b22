/*
 * Accepts an invitation by sending a PUT to "/v3/account/invitations/" with service agreements set
 * to true. The enterprise name and role come from the InvitationResponse given to the constructor.
 * The user's decrypted access token authorises the call, and the headers are set on the shared
 * HttpClient before put. parseResponse turns any JSON body into a plain Response and then copies
 * the HTTP status onto it, so callers judge the outcome by the status code.
 */
package com.calrenor.sdk.apis.v3.invitation;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.invitation.responses.InvitationResponse;

import java.util.HashMap;

public class AcceptInvitation extends Request {

    private InvitationResponse invitationResponse;

    @Override
    public Response parseResponse(Response httpResponse) {

        Response response =new Response();
        // Only a non-empty body is parsed; otherwise the fresh Response above is kept and just
        // receives the status.
        if (httpResponse.getJsonResponse() != null && httpResponse.getJsonResponse() != null &&
                !httpResponse.getJsonResponse().isEmpty()) {
            Gson gson = new Gson();
            response = gson.fromJson(httpResponse.getJsonResponse(), Response.class);

        }

        response.setStatusCode(httpResponse.getStatusCode());
        response.setStatusMessage(httpResponse.getStatusMessage());

        return response;
    }

    /**
     * invitationResponse must be non-null, because send reads its enterprise name and role while
     * building the body.
     */
    public AcceptInvitation(InvitationResponse invitationResponse) {
        this.invitationResponse = invitationResponse;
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

            // If the name or role is null, Gson's addProperty stores a JSON null for that key
            // instead of leaving the key out.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("enterprise_name", invitationResponse.getEnterpriseName());
            jsonObject.addProperty("enterprise_role", invitationResponse.getEnterpriseRole());
            // Acceptance always declares the service agreements accepted; a caller has no way to
            // send false.
            jsonObject.addProperty("service_agreements", Boolean.TRUE);
            String jsonInString = jsonObject.toString();

            Response httpResponse = HttpClient.getInstance().put(url, jsonInString);

            response = parseResponse(httpResponse);

        } catch (Exception e)
        {
            // Any failure, including a null invitationResponse, is printed and send returns null.
            e.printStackTrace();
        }

        return response;
    }
}
