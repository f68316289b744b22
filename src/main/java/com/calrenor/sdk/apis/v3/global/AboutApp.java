/*
 * Fetches the server's about information with a GET to "/v3/about" under the base URL stored in
 * AppPreferences, and turns the JSON body into an AboutResponse. send builds the URL and headers
 * and hands them to the shared HttpClient instance. It then passes the raw reply to parseResponse,
 * which copies the HTTP status code and message onto the parsed object. No Authorization header is
 * sent, unlike the other requests beside it.
 */
package com.calrenor.sdk.apis.v3.global;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.global.responses.AboutResponse;

import java.util.HashMap;

public class AboutApp extends Request {

    @Override
    public Response parseResponse(Response httpResponse) {
        // Starting from an empty AboutResponse means a null or empty body still yields an object
        // that can carry the HTTP status.
        AboutResponse response = new AboutResponse();
        if (httpResponse.getJsonResponse() != null) {
            if (httpResponse.getJsonResponse() != null && !httpResponse.getJsonResponse().isEmpty()) {
                Gson gson = new Gson();
                response = gson.fromJson(httpResponse.getJsonResponse(), AboutResponse.class);
            }
        }

        // Set after deserialising, so the HTTP status overwrites any status fields Gson may have
        // filled from the JSON.
        response.setStatusCode(httpResponse.getStatusCode());
        response.setStatusMessage(httpResponse.getStatusMessage());

        return response;
    }

    @Override
    public Response send() {
        Response response = null;

        try
        {
            String versionCall = "/v3/about";
            // The path is appended directly: a stored url of "host" gives "host/v3/about", and an
            // unset url gives just "/v3/about".
            String url = AppPreferences.getStringSetting("url", "") + versionCall;
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept","application/json");
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));

            // Headers are set on the shared client first, because get2 takes only the URL.
            HttpClient.getInstance().setHeaders(headers);

            Response httpResponse = HttpClient.getInstance().get2(url);

            response = (AboutResponse) parseResponse(httpResponse);

        }
        catch (Exception e)
        {
            // Any exception, such as a parse failure, is printed and send returns null.
            e.printStackTrace();
        }

        return response;
    }
}
