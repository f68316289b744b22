/*
 * Loads the user's profile settings with an HTTP GET and maps the reply onto a ProfileResponse.
 * send sets the auth and language headers on the HttpClient instance, fetches /v3/settings/profile
 * and hands the raw reply to parseResponse. parseResponse parses the JSON, replaces a null job
 * title or company name in the general section with an empty string, and copies the status code
 * and message.
 */
package com.calrenor.sdk.apis.v3.account;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.account.responses.ProfileResponse;

import java.util.HashMap;

public class Profile extends Request {
    @Override
    public Response parseResponse(Response response) {

        ProfileResponse responseProfile = new ProfileResponse();
        if (response.getJsonResponse() != null && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
            responseProfile = new Gson().fromJson(response.getJsonResponse(), ProfileResponse.class);
            // The general section may be absent. When it is present, the empty-string defaults let
            // callers read those two fields without null checks.
            if (responseProfile != null && responseProfile.getGeneral() != null) {
                if (responseProfile.getGeneral().getJobTitle() == null)
                    responseProfile.getGeneral().setJobTitle("");

                if (responseProfile.getGeneral().getCompanyName() == null)
                    responseProfile.getGeneral().setCompanyName("");
            }
        }
        responseProfile.setStatusCode(response.getStatusCode());
        responseProfile.setStatusMessage(response.getStatusMessage());
        return responseProfile;


    }

    @Override
    public Response send() {
        Response messageListResponse = null;
        try {
            String strUrl = AppPreferences.getStringSetting("url", "") + "/v3/settings/profile";
            final HashMap<String, String> headersMap = new HashMap<String, String>();
            headersMap.put("Content-Type", "application/json");
            headersMap.put("Accept", "application/json");
            headersMap.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headersMap.put("accept-language", AppPreferences.getStringSetting("language", ""));
            HttpClient.getInstance().setHeaders(headersMap);
            messageListResponse = HttpClient.getInstance().get2(strUrl);
            // parseResponse only ever returns a ProfileResponse or throws, so this cast does not
            // fail. On any exception, send returns null.
            return (ProfileResponse) parseResponse(messageListResponse);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
}
