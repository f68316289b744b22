/*
 * Probes a caller-given URL with an authorised GET and reports how the server answered. The URL
 * comes from the constructor, and the bearer token from the decrypted "access_token" preference.
 * send sets the headers on the shared HttpClient, calls get2, and passes the reply to
 * parseResponse. parseResponse returns a plain Response whose message is the raw body.
 */
package com.calrenor.sdk.apis.v3.global;

import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;

import java.util.HashMap;

public class CheckServerUrl extends Request {

    /**
     * Requested exactly as given, with no base URL prefix added.
     */
    private String url;

    @Override
    public Response parseResponse(Response httpResponse) {

        Response response = new Response();
        response.setMessage(httpResponse.getJsonResponse());
        if (httpResponse.getJsonResponse() != null) {
            String success = httpResponse.getJsonResponse();
            // Removes double quotes, so a JSON string body of "Success" in quotes becomes Success
            // before comparing.
            String successFormatted = success.replaceAll("\"", "");
            // The match ignores case, and only on a match is the status message copied as well.
            if (successFormatted.equalsIgnoreCase("Success")) {
                response.setStatusCode(httpResponse.getStatusCode());
                response.setStatusMessage(httpResponse.getStatusMessage());
            }
        }

        // Any non-null body sets the status code, whether or not it said Success; with a null body
        // the fresh Response keeps its initial status.
        if (httpResponse.getJsonResponse() != null) {
            response.setStatusCode(httpResponse.getStatusCode());
        }

        return response;
    }

    @Override
    public Response send() {
        Response response = null;

        try
        {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept","application/json");

            headers.put("Authorization", "Bearer "+ AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));

            HttpClient.getInstance().setHeaders(headers);

            Response httpResponse = HttpClient.getInstance().get2(url);

            response = parseResponse(httpResponse);
        }
        catch (Exception e)
        {
            // On an exception the stack trace is printed and null is returned.
            e.printStackTrace();
        }

        return response;
    }

    public CheckServerUrl(String url) {
        this.url = url;
    }
}
