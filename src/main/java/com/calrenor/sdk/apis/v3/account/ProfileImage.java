/*
 * Requests the user's profile photo from the general/photo/base64 endpoint with an HTTP GET and
 * maps the JSON reply onto a ProfileImageResponse. send sets the auth and language headers on the
 * HttpClient instance and calls get2. parseResponse copies the HTTP status code and message onto
 * the typed result.
 */
package com.calrenor.sdk.apis.v3.account;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.account.responses.ProfileImageResponse;

import java.util.HashMap;

public class ProfileImage extends Request {
    @Override
    public ProfileImageResponse parseResponse(Response response) {
        ProfileImageResponse responseProfileImage = new ProfileImageResponse();
        // Without a body, the returned ProfileImageResponse is empty apart from its status fields.
        if (response.getJsonResponse() != null && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
            responseProfileImage = new Gson().fromJson(response.getJsonResponse(), ProfileImageResponse.class);
        }
        responseProfileImage.setStatusCode(response.getStatusCode());
        responseProfileImage.setStatusMessage(response.getStatusMessage());
        return responseProfileImage;


    }

    @Override
    public ProfileImageResponse send() {
        Response messageListResponse = null;
        try {
            String strUrl = AppPreferences.getStringSetting("url", "") + "/v3/settings/profile/general/photo/base64";
            final HashMap<String, String> headersMap = new HashMap<String, String>();
            headersMap.put("Content-Type", "application/json");
            headersMap.put("Accept", "application/json");
            headersMap.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headersMap.put("accept-language", AppPreferences.getStringSetting("language", ""));
            // The headers come before get2 because get2 takes only the URL.
            HttpClient.getInstance().setHeaders(headersMap);
            messageListResponse = HttpClient.getInstance().get2(strUrl);
            return parseResponse(messageListResponse);

        } catch (Exception e) {
            e.printStackTrace();
            // null stands for any failure.
            return null;
        }
    }
}
