/*
 * Fetches one page of the signed-in account's notifications with an authenticated GET and turns
 * the reply into a NotificationResponse. send builds the URL from the stored base url and the two
 * page arguments, then sets the headers on the HttpClient instance. It calls get2 and hands the
 * raw Response to parseResponse, which adds the total and unread counts from response headers and
 * copies the raw status code and message.
 */
package com.calrenor.sdk.apis.v3.notifications;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;

import java.io.File;
import java.util.HashMap;

public class Notification extends Request {

    /**
     * Both values are kept as strings and pasted into the URL path unchanged, so nothing checks
     * that they are numbers.
     */
    private String pageNumber, recordsPerPage ;

    /**
     * Mind the argument order: the page index comes first here, while the URL puts the page size
     * first.
     */
    public Notification(String pageIndex, String pageSize) {

       this.pageNumber=pageIndex;
       this.recordsPerPage=pageSize;
    }


    @Override
    public Response parseResponse(Response res) {

        NotificationResponse response = new NotificationResponse();
        // With a null or empty body the fresh empty NotificationResponse is kept, so the header
        // counts stay unset and only the status fields are filled.
        if (res.getJsonResponse() != null) {
            if (res.getJsonResponse() != null && !res.getJsonResponse().isEmpty())
            {
                Gson gson = new Gson();
                response = gson.fromJson(res.getJsonResponse(), NotificationResponse.class);
                response.setTotalRecords (res.getResponseHeaders().get("x-total-records"));
                response.setUnreadRecords (res.getResponseHeaders().get("x-unread-records"));
            }
        }

        response.setStatusCode (res.getStatusCode());
        response.setStatusMessage (res.getStatusMessage());

        return response;
    }



    @Override
    public Response send() {

        NotificationResponse response=null;
        try
        {

            String url = AppPreferences.getStringSetting("url", "");

            // File.separator is "/" on Android, so with page size 20 and page 1 the path ends in
            // /v3/account/notifications/20/1.
            url = url+"/v3/account/notifications"+File.separator+ recordsPerPage +File.separator+pageNumber;


            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", ("Bearer " + AppPreferences.getDecryptedString("access_token", "")));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));

            // The request call takes only the URL, so the headers must be set on the client before
            // it.
            HttpClient.getInstance().setHeaders (headers);
            Response res = HttpClient.getInstance().get2 (url);

            // The cast holds because parseResponse builds a NotificationResponse on every path.
            response = (NotificationResponse) parseResponse (res);
        }
        catch (Exception e)
        {
            // Any failure, including one while parsing, leaves response null, so callers receive
            // null instead of an exception.
            e.printStackTrace();
        }

        return response;
    }

}
