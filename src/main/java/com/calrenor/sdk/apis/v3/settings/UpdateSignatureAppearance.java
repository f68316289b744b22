/*
 * Updates the signature appearance settings with a PUT to the mobile appearance path. The
 * constructor stores a default method plus optional image and text values. send writes
 * "default_method" unconditionally and includes "upload_image" and "text_value" only when they are
 * non-null and non-empty. It then passes the raw reply to parseResponse, which maps it into a
 * plain Response. Apart from the path, the request mirrors UpdateInitialsAppearance.
 */
package com.calrenor.sdk.apis.v3.settings;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;

import java.util.HashMap;

public class UpdateSignatureAppearance extends Request {

    private String method;
    private String uploadImage;
    private String textValue;

    public UpdateSignatureAppearance(String method, String uploadImage, String textValue) {
        this.method = method;
        this.uploadImage = uploadImage;
        this.textValue = textValue;
    }

    @Override
    public Response parseResponse(Response response) {
        // An absent or empty body keeps this empty Response, which still gets the raw status
        // below.
        Response parsedResponse = new Response();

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
        Response response = null;
        try {
            String url = AppPreferences.getStringSetting("url", "") + "/v3/settings/signatures/appearance/mobile";
            HashMap<String, String> header = new HashMap<>();
            header.put("Content-Type", "application/json");
            header.put("Accept", "application/json");
            header.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            header.put("accept-language", AppPreferences.getStringSetting("language", ""));
            HttpClient.getInstance().setHeaders(header);
            JsonObject json = new JsonObject();
            // Always added, whatever the value of method, with no null or empty check.
            json.addProperty("default_method", method);
            // Example: uploadImage null and textValue "AB" produce a body with only default_method
            // and text_value; an empty string is dropped just as null is.
            if (uploadImage != null && !uploadImage.isEmpty()) {
                json.addProperty("upload_image", uploadImage);
            }
            if (textValue != null && !textValue.isEmpty()) {
                json.addProperty("text_value", textValue);
            }

            response = parseResponse(HttpClient.getInstance().put(url, json.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }
}
