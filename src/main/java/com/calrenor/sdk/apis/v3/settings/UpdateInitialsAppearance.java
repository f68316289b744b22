/*
 * Updates the initials appearance settings with a PUT to the initials appearance path. The
 * constructor takes a default method and, optionally, an image string and a text value. send
 * always writes "default_method" and adds each of the other two only when it is non-null and
 * non-empty. parseResponse then maps the reply into a plain Response. The body and flow match
 * UpdateSignatureAppearance, which targets the mobile path instead.
 */
package com.calrenor.sdk.apis.v3.settings;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;

import java.util.HashMap;

public class UpdateInitialsAppearance extends Request {

    private String method;
    private String uploadImage;
    private String textValue;

    public UpdateInitialsAppearance(String method, String uploadImage, String textValue) {
        this.method = method;
        this.uploadImage = uploadImage;
        this.textValue = textValue;
    }

    @Override
    public Response parseResponse(Response response) {
        // A null or empty reply body leaves this instance in place, carrying only the status code
        // and message copied below.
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
            String url = AppPreferences.getStringSetting("url", "") + "/v3/settings/signatures/appearance/initials";
            HashMap<String, String> header = new HashMap<>();
            header.put("Content-Type", "application/json");
            header.put("Accept", "application/json");
            header.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            header.put("accept-language", AppPreferences.getStringSetting("language", ""));
            HttpClient.getInstance().setHeaders(header);
            JsonObject json = new JsonObject();
            json.addProperty("default_method", method);
            // Both optional keys may be sent together, and neither check depends on method.
            // Example: uploadImage "" and textValue "AB" give
            // {"default_method":<method>,"text_value":"AB"}.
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

        // Null when any exception was thrown before parseResponse returned.
        return response;
    }
}
