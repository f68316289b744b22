/*
 * Sends an authenticated PUT with an empty body to the account notifications endpoint and returns
 * a plain Response. The Response carries any JSON fields of the reply plus the raw status, with
 * send preparing the URL and headers and parseResponse merging body and status.
 */
package com.calrenor.sdk.apis.v3.notifications;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;

import java.util.HashMap;

public class UpdateNotification extends Request {

    /**
     * Takes no arguments because the URL has no path parameters and the body is always empty.
     */
    public UpdateNotification() {

    }


    @Override
    public Response parseResponse(Response res) {

        Response response = new Response();

        // A null or empty body leaves a blank Response, so the caller still gets the status code
        // and message.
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

            url = url+"/v3/account/notifications";


            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", ("Bearer " + AppPreferences.getDecryptedString("access_token", "")));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));

            HttpClient.getInstance().setHeaders (headers);
            // The empty string is passed as the request body.
            Response res = HttpClient.getInstance().put (url,"");

            response = parseResponse (res);
        }
        catch (Exception e)
        {
            // On any exception null is returned instead of a Response.
            e.printStackTrace();
        }

        return response;
    }

}
