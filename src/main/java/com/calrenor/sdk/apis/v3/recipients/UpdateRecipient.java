/*
 * Edits one recipient in a package's workflow with a PUT whose JSON body is built by hand from a
 * Recipient. send takes the URL from the recipient's id and type, picks the name fields by type,
 * and maps display role labels to the role codes the server receives. Headers are installed on the
 * shared HttpClient singleton before the call. parseResponse then reads the reply into a plain
 * Response and copies the HTTP status onto it.
 */
package com.calrenor.sdk.apis.v3.recipients;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calrenor.common.AppPreferences;
import com.calrenor.common.model.Recipient;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;

import java.util.HashMap;

/**
 * Update Recipient
 * Update a Recipient
 */
public class UpdateRecipient extends Request {
    private Recipient recipient;

    public UpdateRecipient(String packageID, Recipient recipient) {
        super(packageID);
        this.recipient = recipient;
    }

    public Recipient getRecipient() {
        return recipient;
    }

    @Override
    public Response parseResponse(Response response) {
        Response temp = new Response();
        if (null != response.getJsonResponse() && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
            Gson gson = new Gson();
            temp = gson.fromJson(response.getJsonResponse(), Response.class);
        }
        temp.setStatusCode(response.getStatusCode());
        temp.setStatusMessage(response.getStatusMessage());
        return temp;
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            // The recipient's id and type become the last two path segments, so id 7 with type
            // "user" gives ".../workflow/7/user".
            String endPoint = AppPreferences.getStringSetting("url", "") + "/v3/packages/" + packageID + "/workflow/" + recipient.getId() + "/" + recipient.getType();
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            HttpClient.getInstance().setHeaders(headers);
            JsonObject json = new JsonObject();
            // Only "user", "group" and "placeholder" add a name field, and other types send no
            // name. A null type makes this switch throw NullPointerException, which the catch
            // below turns into a null return.
            switch (recipient.getType()) {
                case "user":
                    json.addProperty("user_name", recipient.getName());
                    json.addProperty("user_email", recipient.getEmail());
                    break;
                case "group":
                    json.addProperty("group_name", recipient.getName());
                    break;
                case "placeholder":
                    json.addProperty("placeholder", recipient.getName());
                    break;
            }
            // A signing order of zero or less is left out of the body altogether.
            if (recipient.getSigningOrder() > 0)
                json.addProperty("signing_order", recipient.getSigningOrder());
            // "Host Meeting" and "Meeting Host" both become INPERSON_HOST and "Send a Copy"
            // becomes CARBON_COPY; any other role string is sent as is. A null role throws here
            // and send returns null.
            switch (recipient.getRole()) {
                case "Host Meeting":
                case "Meeting Host":
                    json.addProperty("role", "INPERSON_HOST");
                    break;
                case "Send a Copy":
                    json.addProperty("role", "CARBON_COPY");
                    break;
                default:
                    json.addProperty("role", recipient.getRole());
            }
            // The flag is always sent as true for every update.
            json.addProperty("email_notification", true);
            response = parseResponse(HttpClient.getInstance().put(endPoint, json.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

}
