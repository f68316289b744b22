/*
 * Calls the location endpoint "/v3/util/location/" under the stored base URL and maps the JSON
 * reply into a GeoIPResponse. send issues a GET with a bearer token from the decrypted
 * "access_token" preference, plus language and JSON headers. These headers are set on the shared
 * HttpClient before the call. parseResponse deserialises the body with Gson and copies the HTTP
 * status code and message onto it.
 */
package com.calrenor.sdk.apis.v3.global;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.global.responses.GeoIPResponse;

import java.util.HashMap;

public class GeoIP extends Request {

    @Override
    public Response parseResponse(Response httpResponse) {
        // The empty default keeps a null or empty body from giving a null result, so the status
        // setters below always have an object.
        GeoIPResponse response = new GeoIPResponse();
        if (httpResponse.getJsonResponse() != null) {
            if (httpResponse.getJsonResponse() != null && !httpResponse.getJsonResponse().isEmpty()) {
                Gson gson = new Gson();
                response = gson.fromJson(httpResponse.getJsonResponse(), GeoIPResponse.class);
            }
        }

        // Applied after deserialising, so the HTTP status overrides any same-named JSON fields.
        response.setStatusCode(httpResponse.getStatusCode());
        response.setStatusMessage(httpResponse.getStatusMessage());

        return response;
    }

    @Override
    public Response send() {
        Response response = null;

        try
        {
            String versionCall = "/v3/util/location/";
            String url = AppPreferences.getStringSetting("url", "") + versionCall;
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept","application/json");
            headers.put("Authorization", "Bearer "+ AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));

            HttpClient.getInstance().setHeaders(headers);

            Response httpResponse = HttpClient.getInstance().get2(url);

            // The cast matches because parseResponse only builds GeoIPResponse objects; if any
            // step throws, response stays null.
            response = (GeoIPResponse) parseResponse(httpResponse);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return response;
    }
}
