/*
 * Looks up the invitations for an email address by POSTing a JSON body with user_email to
 * "/v3/account/invitations/", and turns the JSON array reply into an InvitationListResponse. The
 * constructor's isRegisteredUser flag chooses the token: the decrypted "access_token" for a
 * registered user, otherwise the plain client-credential token. Headers are set on the shared
 * HttpClient before post. parseResponse copies the HTTP status onto the list it builds.
 */
package com.calrenor.sdk.apis.v3.invitation;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.invitation.responses.InvitationListResponse;
import com.calrenor.sdk.apis.v3.invitation.responses.InvitationResponse;

import java.util.HashMap;

public class Invitations extends Request {

    /**
     * Sent as the only field of the request body.
     */
    private String userEmail;
    /**
     * true selects the user's decrypted access token, false the client-credential token.
     */
    private boolean isRegisteredUser;


    public Invitations(String userEmail, boolean isRegisteredUser) {
        this.userEmail = userEmail;
        this.isRegisteredUser = isRegisteredUser;
    }

    @Override
    public Response parseResponse(Response objResponse) {
        InvitationListResponse responseObj = new InvitationListResponse();


        Gson gson = new Gson();
        // The body must be a JSON array; otherwise send catches the exception raised here and
        // returns null.
        InvitationResponse[] invitationArray = gson.fromJson(objResponse.getJsonResponse(), InvitationResponse[].class);

        // Items are added in the order the server sent them, so the list keeps the array order.
        for (int i = 0; i < invitationArray.length; i++) {
            InvitationResponse objInvitaitonReq = invitationArray[i];
            responseObj.invitationList.add(objInvitaitonReq);
        }

        responseObj.setStatusCode(objResponse.getStatusCode());
        responseObj.setStatusMessage(objResponse.getStatusMessage());

        return responseObj;
    }

    @Override
    public Response send() {
        InvitationListResponse response = null;

        try
        {
            String versionCall = "/v3/account/invitations/";
            String url = AppPreferences.getStringSetting("url", "") + versionCall;
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept","application/json");
            if(isRegisteredUser){
                headers.put("Authorization", "Bearer "+ AppPreferences.getDecryptedString("access_token", ""));

            }else{
                headers.put("Authorization", "Bearer "+ AppPreferences.getStringSetting("client_credential_access_token", ""));

            }
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));

            HttpClient.getInstance().setHeaders(headers);

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("user_email", userEmail);
            String jsonInString = jsonObject.toString();

            Response httpResponse = HttpClient.getInstance().post(url, jsonInString, Boolean.FALSE);

            // The cast matches because parseResponse only builds InvitationListResponse objects.
            response = (InvitationListResponse) parseResponse(httpResponse);

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return response;
    }
}
