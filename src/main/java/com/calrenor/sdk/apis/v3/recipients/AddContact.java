/*
 * Adds a contact to the account's settings by POSTing the contact's email and name as JSON. send
 * builds the URL and headers and passes the raw reply to parseResponse. parseResponse returns a
 * generic Response with the body's fields and the raw status.
 */
package com.calrenor.sdk.apis.v3.recipients;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;

import java.util.HashMap;

public class AddContact extends Request
{
    private String email, name;

    public AddContact(String email, String name) {
        // The package id is null because this endpoint is not tied to a package.
        super (null);
        this.email = email;
        this.name = name;
    }

    @Override
    public Response parseResponse(Response res) {
        Response response = new Response();

        // A null or empty body keeps the blank Response, so the status is still reported.
        if (res.getJsonResponse() != null) {
            if (res.getJsonResponse() != null && !res.getJsonResponse().isEmpty()) {
                Gson gson = new Gson();
                response = gson.fromJson(res.getJsonResponse(), Response.class);

            }

        }

        response.setStatusCode (res.getStatusCode());
        response.setStatusMessage (res.getStatusMessage());
        return response;
    }

    @Override
    public Response send() {

        Response response=null;
        try
        {

            String url = AppPreferences.getStringSetting("url", "");
            // Joined exactly as written, the literals give the base url followed by
            // /v3/settings//contacts/.
            url = url + "/v3/settings/" + "/contacts" + "/";


            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", ("Bearer " + AppPreferences.getDecryptedString("access_token", "")));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));

            HttpClient.getInstance().setHeaders(headers);



            JsonObject requestBody = new JsonObject();
            // The body is {"user_email":...,"user_name":...}, using the same property names as
            // user recipients in AddRecipientToWorkflow.
            requestBody.addProperty("user_email", email);
            requestBody.addProperty("user_name", name);

            Response res = HttpClient.getInstance().post(url, requestBody.toString (), false);

            response = parseResponse(res);
        }
        catch (Exception e)
        {
            // Any failure leaves response null, and null is returned.
            e.printStackTrace();
        }

        return response;
    }

}
