/*
 * Checks a password for a package at a given workflow step by POSTing it as JSON to the step's
 * password authentication endpoint. The package id goes through the Request constructor and,
 * together with the step order, into the URL path, while the password travels only in the body.
 * parseResponse turns the reply into a generic Response holding the body's fields and the raw
 * status.
 */
package com.calrenor.sdk.apis.v3.permissions;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;

import java.util.HashMap;

public class PasswordVerificationRequest extends Request
{
    private String order;
    /**
     * Returned as given by getPassword; there is no setter, so it stays fixed for this request
     * object.
     */
    private String password;

    public PasswordVerificationRequest(String packageID, String order, String password) {
        super(packageID);
        this.order = order;
        this.password = password;
    }

    public String getOrder() {
        return order;
    }

    public String getPassword() {
        return password;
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
    public Response send()
    {

        Response response=null;
        try {

            String url = AppPreferences.getStringSetting("url", "");
            // With package P1 and order 3 the path ends in
            // /v3/packages/P1/workflow/3/authentication/password.
            url = url + "/v3/packages/"+packageID+"/workflow/"+order+"/authentication/password";

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", ("Bearer " + AppPreferences.getDecryptedString("access_token", "")));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            HttpClient.getInstance().setHeaders(headers);

            JsonObject requestPassword = new JsonObject();
            // The body is a single-property object such as {"password":"secret"}; building it with
            // JsonObject escapes any quotes in the value.
            requestPassword.addProperty("password", password);

            Response res =  HttpClient.getInstance().post (url, requestPassword.toString(), false);

            response = parseResponse(res);
        }
        catch (Exception e)
        {
            // Any failure leaves response null, and null is returned.
            e.printStackTrace();
        }

        return response;
    }

    public void setOrder(String order) {
        this.order = order;
    }

}
