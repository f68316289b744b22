/*
 * Registers a push-notification device token with the server through an HTTP POST. The constructor
 * stores the token, and send wraps it in a JSON body with a fixed OS type plus the usual auth and
 * language headers. parseResponse turns the reply into a plain Response that carries the HTTP
 * status code and message.
 */
package com.calrenor.sdk.apis.v3.account;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;

import java.util.HashMap;

public class DeviceRegistrationPushNotification extends Request {
    /**
     * The token as supplied by the caller. It is sent unchanged as device_token.
     */
    private String deviceToken;

    public DeviceRegistrationPushNotification(String deviceToken) {
        super();
        this.deviceToken = deviceToken;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    @Override
    public Response parseResponse(Response response) {
        Response responseDeviceRegistrationPushNotification = new Response();
        // The status code and message are copied even when the body is empty, so a blank Response
        // still reports the outcome.
        if (response.getJsonResponse() != null && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
            responseDeviceRegistrationPushNotification = new Gson().fromJson(response.getJsonResponse(), Response.class);
        }
        responseDeviceRegistrationPushNotification.setStatusCode(response.getStatusCode());
        responseDeviceRegistrationPushNotification.setStatusMessage(response.getStatusMessage());
        return responseDeviceRegistrationPushNotification;
    }

    @Override
    public Response send() {
        Response messageListResponse = null;
        try {
            String strUrl = AppPreferences.getStringSetting("url", "") + "/v3/users/notifications/devices";
            final HashMap<String, String> headersMap = new HashMap<String, String>();
            headersMap.put("Content-Type", "application/json");
            headersMap.put("Accept", "application/json");
            headersMap.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headersMap.put("accept-language", AppPreferences.getStringSetting("language", ""));
            HttpClient.getInstance().setHeaders(headersMap);

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("device_token", deviceToken);
            // os_type is always the literal ANDROID, whatever token is passed.
            jsonObject.addProperty("os_type", "ANDROID");

            // The headers must already be on the client, because the post call receives only the
            // URL, the body and a flag.
            messageListResponse = HttpClient.getInstance().post(strUrl, jsonObject.toString(), false);
            return parseResponse(messageListResponse);

        } catch (Exception e) {
            e.printStackTrace();
            // null signals any failure, including a malformed reply.
            return null;
        }
    }
}
