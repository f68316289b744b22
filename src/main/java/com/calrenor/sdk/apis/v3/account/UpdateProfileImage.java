/*
 * Uploads a profile photo, given as a base64 string, as a JSON body with a single "photo" field
 * through HttpClient's put. send() sets the content, auth and language headers on the shared
 * HttpClient instance first, then passes the raw reply to parseResponse(), which copies the status
 * code and message onto the parsed result.
 */
package com.calrenor.sdk.apis.v3.account;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;

import java.util.HashMap;

public class UpdateProfileImage extends Request {
    private String base64Image;

    public UpdateProfileImage( String base64Image) {
        this.base64Image = base64Image;
    }

    @Override
    public Response parseResponse(Response response) {
        // A null or empty JSON body leaves this empty Response, which still receives the status
        // code and message below.
        Response parsedResponse =new Response();
        if (response.getJsonResponse() != null) {
            if (response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
                Gson gson = new Gson();
                parsedResponse = gson.fromJson(response.getJsonResponse(), Response.class);
            }
        }
        parsedResponse.setStatusCode(response.getStatusCode());
        parsedResponse.setStatusMessage(response.getStatusMessage());
        return parsedResponse;
    }

    @Override
    public Response send() {
        try {
            String URL =AppPreferences.getStringSetting("url","") + "/v3/settings/profile/general/photo/base64";
            HashMap<String, String> headerdata = new HashMap<>();
            headerdata.put("Content-Type", "application/json");
            headerdata.put("Accept", "application/json");
            headerdata.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headerdata.put("accept-language", AppPreferences.getStringSetting("language",""));
            HttpClient.getInstance().setHeaders(headerdata);
            JsonObject rootObject = new JsonObject();
            // Unlike the other profile fields, the photo is added with no null check, so it is
            // always part of the body.
            rootObject.addProperty("photo", this.base64Image);
            return parseResponse(HttpClient.getInstance().put(URL, rootObject.toString()));

        } catch (Exception e) {
            // Errors are printed and null is returned instead of a Response.
            e.printStackTrace();
        }
        return null;
    }

}
