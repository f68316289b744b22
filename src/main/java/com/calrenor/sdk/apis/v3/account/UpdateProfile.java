/*
 * Builds a profile update for the signed-in user, sends it as a JSON body through HttpClient's put
 * to the v3 general-profile path, and turns the reply into a Response. Callers set fields through
 * a constructor and setters, then call send(), which calls parseResponse() on the raw reply.
 * Headers are set on the shared HttpClient instance just before the put, so they apply to that
 * call.
 */
package com.calrenor.sdk.apis.v3.account;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;

import java.util.HashMap;

public class UpdateProfile extends Request {
    private String user_national_id;
    private String mobile;
    private String userName;
    private String jobTitle;
    private String company;
    /**
     * Defaults to false, so calling setUserNID alone never adds the national ID to the body;
     * setAllowUsersTOAddNID(true) is also required.
     */
    private boolean isAllowUsersTOAddNID =false;

    public UpdateProfile( String userName, String jobTitle, String company, String mobile) {
        this.userName = userName;
        this.jobTitle = jobTitle;
        this.company = company;
        this.mobile = mobile;
    }

    /**
     * Leaves job title, company and mobile null, so send() omits them; for example
     * UpdateProfile("a") sends the body {"user_name":"a"}.
     */
    public UpdateProfile(String userName) {
        this.userName = userName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUserNID() {
        return user_national_id;
    }

    @Override
    public Response parseResponse(Response response) {
        // Starts from an empty Response, so a null or empty JSON body still yields an object that
        // carries the status code and message.
        Response parsedResponse =new Response();
        if (response.getJsonResponse() != null) {
            if (response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
                Gson gson = new Gson();
                parsedResponse = gson.fromJson(response.getJsonResponse(), Response.class);
            }
        }
        // Status code and message always come from the raw reply and overwrite anything the JSON
        // parse set.
        parsedResponse.setStatusCode(response.getStatusCode());
        parsedResponse.setStatusMessage(response.getStatusMessage());
        return parsedResponse;
    }

    @Override
    public Response send() {
        try {
            String URL =AppPreferences.getStringSetting("url","") + "/v3/settings/profile/general";
            HashMap<String, String> headerdata = new HashMap<>();
            headerdata.put("Content-Type", "application/json");
            headerdata.put("Accept", "application/json");
            headerdata.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headerdata.put("accept-language", AppPreferences.getStringSetting("language",""));
            HttpClient.getInstance().setHeaders(headerdata);
            JsonObject rootObject = new JsonObject();
            // Each field is added only when non-null, so unset values are left out of the JSON
            // instead of being sent as null.
            if (this.userName != null) {
                rootObject.addProperty("user_name", this.userName);
            }
            if (this.jobTitle != null) {
                rootObject.addProperty("job_title", this.jobTitle);
            }
            if (this.company != null) {
                rootObject.addProperty("company_name", this.company);
            }
            if (this.mobile != null) {
                rootObject.addProperty("mobile_number", this.mobile);
            }
            if (isAllowUsersTOAddNID && this.user_national_id != null) {
                rootObject.addProperty("user_national_id", this.user_national_id);
            }
            return parseResponse(HttpClient.getInstance().put(URL, rootObject.toString()));

        } catch (Exception e) {
            // Any failure while building or sending is printed, and send() then returns null, so
            // callers must check for null.
            e.printStackTrace();
        }
        return null;
    }

    public void setAllowUsersTOAddNID(boolean allowUsersTOAddNID) {
        isAllowUsersTOAddNID = allowUsersTOAddNID;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setUserNID(String userNID) {
        this.user_national_id = userNID;
    }
}
