/*
 * Opens one package with a GET to /v3/packages/{packageID}/open in the inbox folder, optionally
 * carrying a password and a one-time code as headers. Callers must call setPassword and setOtp
 * before send, because send reads both values while building headers. parseResponse then turns the
 * reply into a plain Response.
 */
package com.calrenor.sdk.apis.v3.workflow;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;

import java.util.HashMap;

public class OpenPackage extends Request {
    /**
     * Both start null and are added to the headers only when non-null.
     */
    private String otp;
    private String password;
    private String packageID;

    public OpenPackage(String packageID) {
        this.packageID = packageID;
    }

    public String getOtp() {
        return otp;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public Response parseResponse(Response response) {
        // Gson's result replaces the default only for a non-empty body, and the raw status fields
        // are then copied onto the object kept.
        Response packageOpenResponse = new Response();
        if (response.getJsonResponse() != null) {
            if (response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
                Gson gson = new Gson();
                packageOpenResponse = gson.fromJson(response.getJsonResponse(), Response.class);
            }
        }
        packageOpenResponse.setStatusCode(response.getStatusCode());
        packageOpenResponse.setStatusMessage(response.getStatusMessage());
        return packageOpenResponse;
    }

    @Override
    public Response send() {
        Response packageOpenResponse = null;
        try {
            String accessToken = AppPreferences.getDecryptedString("access_token", "");
            String language = AppPreferences.getStringSetting("language", "");
            String url = AppPreferences.getStringSetting("url", "") + "/v3/packages/" + packageID + "/" + "open";

            HashMap<String, String> params = new HashMap<>();
            params.put("Content-Type", "application/json");
            params.put("Accept", "application/json");
            params.put("x-folder", "inbox");
            params.put("Authorization", "Bearer " + accessToken);
            params.put("accept-language", language);
            // Only null is tested, so an empty password is still put into the header map as an
            // empty x-password value.
            if (password != null) {
                params.put("x-password", password);
            }
            if (otp != null) {
                params.put("x-otp", otp);
            }
            HttpClient.getInstance().setHeaders(params);

            Response response = HttpClient.getInstance().get2(url);
            packageOpenResponse = parseResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null if anything in the try block threw; the exception is only printed.
        return packageOpenResponse;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
