/*
 * Fetches document statistics for the account with a GET to the base URL plus
 * "/v3/account/statistics/documents/". It uses the stored access token as bearer and parses the
 * reply into a DocumentStatisticsResponse carrying the status code and message.
 */
package com.calrenor.sdk.apis.v2;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v2.responses.DocumentStatisticsResponse;

import java.util.HashMap;

public class DocumentStatistics extends Request {

    @Override
    public Response parseResponse(Response response) {
        // Starts as an empty DocumentStatisticsResponse so that an empty body still yields this
        // type.
        DocumentStatisticsResponse responseObject = new DocumentStatisticsResponse();
        if (response.getJsonResponse() != null && response != null && !response.getJsonResponse().isEmpty()) {
            responseObject = new Gson().fromJson(response.getJsonResponse(), DocumentStatisticsResponse.class);
        }
        responseObject.setStatusCode(response.getStatusCode());
        responseObject.setStatusMessage(response.getStatusMessage());
        return responseObject;
    }

    @Override
    public Response send() {
        DocumentStatisticsResponse response = null;
        try {
            // The path uses "v3" and keeps its trailing slash, even though the class sits in the
            // v2 package.
            String apiURL = AppPreferences.getStringSetting("url" , "")
                    + "/v3/account/statistics/documents/" ;
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");

            headers.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));

            HttpClient.getInstance().setHeaders(headers);
            // The cast relies on parseResponse building a DocumentStatisticsResponse in both
            // branches.
            response = (DocumentStatisticsResponse) parseResponse(HttpClient.getInstance().get(apiURL));
        } catch (Exception ex) {
            // On any exception the result stays null.
            ex.printStackTrace();
        }
        return response;
    }

}
