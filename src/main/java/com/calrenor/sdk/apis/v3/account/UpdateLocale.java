/*
 * Updates the user's locale settings with an HTTP PUT. Two constructors capture the values, and
 * the shorter one leaves language null. The two flags decide which fields send writes into the
 * JSON body. parseResponse maps the reply onto a plain Response and copies the status code and
 * message onto it.
 */
package com.calrenor.sdk.apis.v3.account;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;

import java.util.HashMap;

public class UpdateLocale extends Request {
    private String country;
    private String timeZone;
    private String language;
    /**
     * The flags gate the body. A value is sent only when its flag is true, so a change that is not
     * allowed is left out rather than sent.
     */
    private boolean isCountryChangeAllowed;
    private boolean isTimeZoneChangeAllowed;

    public UpdateLocale(String country, String timeZone, String language, boolean isCountryChangeAllowed, boolean isTimeZoneChangeAllowed) {
        super();
        this.country = country;
        this.timeZone = timeZone;
        this.language = language;
        this.isCountryChangeAllowed = isCountryChangeAllowed;
        this.isTimeZoneChangeAllowed = isTimeZoneChangeAllowed;
    }

    @Override
    public Response parseResponse(Response response) {
        Response responseUpdateLocale = new Response();
        // An empty body yields a blank Response that holds only the status.
        if (response.getJsonResponse() != null && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
            responseUpdateLocale = new Gson().fromJson(response.getJsonResponse(), Response.class);
        }
        responseUpdateLocale.setStatusCode(response.getStatusCode());
        responseUpdateLocale.setStatusMessage(response.getStatusMessage());
        return responseUpdateLocale;
    }

    @Override
    public Response send() {
        Response messageListResponse = null;
        try {
            String strUrl = AppPreferences.getStringSetting("url", "") + "/v3/settings/profile/locale";
            final HashMap<String, String> headersMap = new HashMap<String, String>();
            headersMap.put("Content-Type", "application/json");
            headersMap.put("Accept", "application/json");
            headersMap.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headersMap.put("accept-language", AppPreferences.getStringSetting("language", ""));
            HttpClient.getInstance().setHeaders(headersMap);
            JsonObject jsonObject = new JsonObject();
            // Example: country "DE" with isCountryChangeAllowed true and isTimeZoneChangeAllowed
            // false sends {"country":"DE"}. With both flags false, the body is {} and the PUT is
            // still sent.
            if (isCountryChangeAllowed) {
                jsonObject.addProperty("country", country);
            }
            if (isTimeZoneChangeAllowed) {
                jsonObject.addProperty("timezone", timeZone);
            }
            messageListResponse = HttpClient.getInstance().put(strUrl, jsonObject.toString());
            return parseResponse(messageListResponse);

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception returns null.
            return null;
        }
    }

    /**
     * Leaves language null. The country, time zone and flags behave as in the longer constructor.
     */
    public UpdateLocale(String country, String timeZone, boolean isCountryChangeAllowed, boolean isTimeZoneChangeAllowed) {
        super();
        this.country = country;
        this.timeZone = timeZone;
        this.isCountryChangeAllowed = isCountryChangeAllowed;
        this.isTimeZoneChangeAllowed = isTimeZoneChangeAllowed;
    }

}
