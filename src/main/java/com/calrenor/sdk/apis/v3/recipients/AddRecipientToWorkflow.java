/*
 * Adds one or more recipients to a package's workflow in a single POST whose body is a JSON array
 * with one object per recipient. send picks the endpoint from the first recipient's type. For each
 * recipient it then writes identity properties chosen by that recipient's type, an optional
 * signing order, a role and the email notification flag. The list is read at send time, so changes
 * made to it after construction are sent, and the reply is parsed into a generic Response with the
 * raw status.
 */
package com.calrenor.sdk.apis.v3.recipients;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.common.model.Recipient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;

import java.util.ArrayList;
import java.util.HashMap;

public class AddRecipientToWorkflow extends Request
{
    /**
     * Must hold at least one recipient: with an empty list get(0) throws, with a null list the
     * first access throws, and either way send returns null.
     */
    private ArrayList<Recipient> recipients;

    public AddRecipientToWorkflow(String packageID, ArrayList<Recipient> recipients)
    {
        super(packageID);
        this.recipients = recipients;
    }

    @Override
    public Response parseResponse(Response res) {
        Response response = new Response();

        // A null or empty body keeps the blank Response, so the status is still reported.
        if (res.getJsonResponse() != null) {
            if (res.getJsonResponse() != null && !res.getJsonResponse().isEmpty())
            {
                Gson gson = new Gson ();
                response =   gson.fromJson (res.getJsonResponse(), Response.class);

            }

        }

        response.setStatusCode (res.getStatusCode());
        response.setStatusMessage (res.getStatusMessage());
        return response;
    }

    @Override
    public Response send()
    {

        Response response =  null;
        try
        {

            // Every recipient is posted to the one URL built from the first recipient's type, even
            // when the list mixes users, groups and placeholders.
            String url = AppPreferences.getStringSetting("url", "");

            // the first recipient's type selects the endpoint
            url = url+"/v3/packages/"+packageID+"/workflow/"+recipients.get(0).getType();


            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", ("Bearer " + AppPreferences.getDecryptedString("access_token", "")));
            headers.put("accept-language", AppPreferences.getStringSetting("language",""));


            HttpClient.getInstance().setHeaders (headers);

            JsonArray requestArray = new JsonArray();

            for(int i=0; i< recipients.size(); i++)
            {
                JsonObject requestBody = new JsonObject();

                // Each recipient's own type picks its properties: users give user_email and
                // user_name, groups give group_name, and placeholder gives placeholder. Any other
                // type adds no identity property, and a null type throws, which ends send with
                // null.
                switch (recipients.get(i).getType())
                {
                    case "users":
                    {

                        requestBody.addProperty ("user_email", recipients.get(i).getEmail());
                        requestBody.addProperty ("user_name", recipients.get(i).getName());
                    }
                    break;


                    case "groups":
                    {
                        requestBody.addProperty ("group_name", recipients.get(i).getName());
                    }
                    break;

                    case "placeholder":
                    {

                        requestBody.addProperty ("placeholder", recipients.get(i).getName());
                    }
                    break;
                }

                // A signing order of zero or below is left out of the object entirely.
                if(recipients.get(i).getSigningOrder() > 0)
                {
                    requestBody.addProperty("signing_order", recipients.get(i).getSigningOrder());
                }


                // Only the role "Host Meeting" is translated, to INPERSON_HOST; every other role
                // is sent as it stands, and a null role throws.
                switch(recipients.get(i).getRole())
                {
                    case "Host Meeting":
                        requestBody.addProperty("role", "INPERSON_HOST");
                        break;
                    default:
                        requestBody.addProperty("role", recipients.get(i).getRole());
                        break;
                }

                // For example, a users recipient with signing order 2, role Host Meeting and
                // notification on becomes
                // {"user_email":...,"user_name":...,"signing_order":2,"role":"INPERSON_HOST","email_notification":true}.
                requestBody.addProperty("email_notification", recipients.get(i).isEmailNotification());
                requestArray.add(requestBody);

            }

            Response res =  HttpClient.getInstance ().post(url, requestArray.toString(), false);

            response = parseResponse (res);
        }
        catch (Exception e)
        {
            // Any failure leaves response null, and null is returned.
            e.printStackTrace();
        }

        return response;
    }
}
