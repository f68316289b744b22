/*
 * Requests a one-time password for opening a package at a given workflow step, by POSTing an empty
 * body to that step's otp authentication endpoint. The package id, passed to the Request
 * constructor, and the step order are both written into the URL path. Values held in
 * PendingViewer's static fields are added as extra headers at send time, and the reply is parsed
 * into an OtpResponse.
 */
package com.calrenor.sdk.apis.v3.permissions;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.permissions.responses.OtpResponse;

import java.util.HashMap;

public class DocumentOpeningOtp  extends Request
{
    /**
     * Fills the workflow segment of the URL; setOrder changes it for the next send.
     */
    private String order;

    public DocumentOpeningOtp(String packageID,String order)
    {
        super(packageID);
        this.order = order;
    }

    public String getOrder() {
        return order;
    }

    @Override
    public Response send()
    {

        OtpResponse response=null;
        try {

            String url = AppPreferences.getStringSetting("url", "");
            // For package P1 and order 2 the path is
            // /v3/packages/P1/workflow/2/authentication/otp.
            url = url+"/v3/packages/"+packageID+"/workflow/"+order+"/authentication/otp";

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", ("Bearer " + AppPreferences.getDecryptedString("access_token", "")));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));

            // forward the values held by PendingViewer, if any
            if(PendingViewer.packageIdArg != null) {
                // The static fields are read when send runs, so whatever was last stored there is
                // sent, and a header is added only for a non-null value.
                headers.put("x-password", PendingViewer.packageIdArg);
            }
            if(PendingViewer.packageStatusArg != null) {
                headers.put("x-otp", PendingViewer.packageStatusArg);
            }

            HttpClient.getInstance().setHeaders(headers);
            Response res =  HttpClient.getInstance().post (url,"",false);

            // No cast is needed because parseResponse is declared to return OtpResponse.
            response = parseResponse(res);
        }
        catch (Exception e)
        {
            // Any exception leaves response null, and null is returned.
            e.printStackTrace();
        }

        return response;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    /**
     * The return type is narrowed to OtpResponse; a null or empty body yields a blank OtpResponse
     * carrying only the status copied from res.
     */
    @Override
    public OtpResponse parseResponse(Response res) {

        OtpResponse response = new OtpResponse();

        if (res.getJsonResponse() != null) {

            if (res.getJsonResponse() != null && !res.getJsonResponse().isEmpty()) {
                Gson gson = new Gson ();
                response =   gson.fromJson (res.getJsonResponse(), OtpResponse.class);

            }

        }

        response.setStatusCode (res.getStatusCode());
        response.setStatusMessage (res.getStatusMessage());
        return response;
    }


}
