/*
 * Fetches the global system configuration from "/v3/system/configurations/global" and maps the
 * body into a SystemSettingsResponse. send builds the address from the base URL plus this path,
 * authorises with the client-credential token stored in plain preferences, sets the headers on the
 * shared HttpClient and calls get2. parseResponse falls back to an empty SystemSettingsResponse
 * when there is no body. It then copies the HTTP status code and message onto whichever object it
 * holds.
 */
package com.calrenor.sdk.apis.v3.global;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.global.responses.SystemSettingsResponse;

import java.util.HashMap;

public class SystemSettings extends Request {

    @Override
    public Response parseResponse(Response httpResponse) {
        SystemSettingsResponse response = new SystemSettingsResponse();
        if (httpResponse.getJsonResponse() != null) {
            if (httpResponse.getJsonResponse() != null && !httpResponse.getJsonResponse().isEmpty()) {
                Gson gson = new Gson();
                response = gson.fromJson(httpResponse.getJsonResponse(), SystemSettingsResponse.class);
            }
        }

        response.setStatusCode(httpResponse.getStatusCode());
        response.setStatusMessage(httpResponse.getStatusMessage());

        return response;
    }

    @Override
    public Response send() {
        // Stays null if any step throws, so callers then receive null rather than a status.
        SystemSettingsResponse response = null;

        try
        {
            String versionCall = "/v3/system/configurations/global";
            String url = AppPreferences.getStringSetting("url", "") + versionCall;
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept","application/json");
            // Uses the client-credential token, not the decrypted user access token that GeoIP
            // sends.
            headers.put("Authorization", "Bearer "+ AppPreferences.getStringSetting("client_credential_access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));

            HttpClient.getInstance().setHeaders(headers);

            Response httpResponse = HttpClient.getInstance().get2(url);

            // The cast matches because parseResponse only builds SystemSettingsResponse objects.
            response = (SystemSettingsResponse)parseResponse(httpResponse);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return response;
    }
}
