/*
 * Loads the list of authentication profiles from "/v3/system/configurations/profiles/auth" using
 * the client-credential token, which is read from preferences without decryption. Unlike the other
 * requests, send calls parseProfiles rather than parseResponse. parseProfiles deserialises a JSON
 * array into AuthProfilesResponse items and wraps them in an AuthProfileListResponse carrying the
 * HTTP status. The result is null when the body is null or empty, or when any step throws, so
 * callers must check for null before reading a status.
 */
package com.calrenor.sdk.apis.v3.global;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.global.responses.AuthProfileListResponse;
import com.calrenor.sdk.apis.v3.global.responses.AuthProfilesResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class GetAuthProfiles extends Request {

    /**
     * Returns null in every case; send does not call it and uses parseProfiles instead.
     */
    @Override
    public Response parseResponse(Response httpResponse) {
        return null;
    }

    public AuthProfileListResponse parseProfiles(Response httpResponse) {

        AuthProfilesResponse[] arrayResponse = null;

        if (httpResponse.getJsonResponse() != null) {
            if (httpResponse.getJsonResponse() != null && !httpResponse.getJsonResponse().isEmpty()) {
                Gson gson = new Gson();
                // The body must be a JSON array of objects with app_id, method and profile_name
                // keys.
                arrayResponse = gson.fromJson(httpResponse.getJsonResponse(), AuthProfilesResponse[].class);
            }
        }

        // Copied into an ArrayList because Arrays.asList only gives a fixed-size view over the
        // array.
        ArrayList<AuthProfilesResponse> arrayList = arrayResponse != null ? new ArrayList<>(Arrays.asList(arrayResponse)) : null;

        AuthProfileListResponse response = null;
        // Without a parsed array, no wrapper and no status are produced, so a reply with an empty
        // body gives null whatever its status code.
        if(arrayResponse != null) {
            response = new AuthProfileListResponse(arrayList);
            response.setStatusCode(httpResponse.getStatusCode());
            response.setStatusMessage(httpResponse.getStatusMessage());
        }

        return response;
    }

    @Override
    public Response send() {
        AuthProfileListResponse response = null;

        try
        {
            String versionCall = "/v3/system/configurations/profiles/auth";
            String url = AppPreferences.getStringSetting("url", "") + versionCall;
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept","application/json");
            headers.put("Authorization", "Bearer "+ AppPreferences.getStringSetting("client_credential_access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));

            HttpClient.getInstance().setHeaders(headers);

            Response httpResponse = HttpClient.getInstance().get2(url);

            // send returns this list, or null if parsing produced nothing or an exception was
            // caught.
            response = parseProfiles(httpResponse);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return response;
    }
}
