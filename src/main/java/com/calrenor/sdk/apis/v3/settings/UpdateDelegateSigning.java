/*
 * Turns delegate signing on or off with a PUT to the delegate settings path, the same path
 * DelegateSettings reads with GET. The constructor stores the flag plus the delegate's email, name
 * and from/to values. send always sends "enabled" and attaches the delegate details only when
 * enabled is true. parseResponse maps any body into a plain Response and copies the status from
 * the raw reply.
 */
package com.calrenor.sdk.apis.v3.settings;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;

import java.util.HashMap;

public class UpdateDelegateSigning extends Request {

  private boolean enabled;
  private String userEmail;
  private String userName;
  private String from;
  private String to;

  public UpdateDelegateSigning(boolean enabled, String userEmail, String userName, String from, String to) {
    this.enabled = enabled;
    this.userEmail = userEmail;
    this.from = from;
    this.to = to;
    this.userName = userName;
  }

  @Override
  public Response parseResponse(Response response) {
    Response parsedResponse = new Response();

    if (response.getJsonResponse() != null) {
      if (response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
        Gson gson = new Gson();
        parsedResponse = gson.fromJson(response.getJsonResponse(), Response.class);
      }
    }

    parsedResponse.setStatusCode(response.getStatusCode());
    parsedResponse.setStatusMessage(response.getStatusMessage());
    return parsedResponse;
  }

  @Override
  public Response send() {
    Response response = null;
    try {
      String url = AppPreferences.getStringSetting("url", "") + "/v3/settings/delegate/";
      HashMap<String, String> header = new HashMap<>();
      header.put("Content-Type", "application/json");
      header.put("Accept", "application/json");
      header.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
      header.put("accept-language", AppPreferences.getStringSetting("language", ""));
      HttpClient.getInstance().setHeaders(header);
      JsonObject json = new JsonObject();
      // Built on every call but attached only when enabled, so disabling sends just
      // {"enabled":false} and the stored delegate values are ignored.
      JsonObject delegate = new JsonObject();
      // These four values are added without null or empty checks, unlike the optional fields in
      // the appearance requests.
      delegate.addProperty("user_email", userEmail);
      delegate.addProperty("user_name", userName);
      delegate.addProperty("from", from);
      delegate.addProperty("to", to);

      json.addProperty("enabled", enabled);
      if (enabled) {
        json.add("delegate", delegate);
      }

      // put takes only the URL and body, unlike the three-argument post calls in the registration
      // requests.
      response = parseResponse(HttpClient.getInstance().put(url, json.toString()));
    } catch (Exception e) {
      e.printStackTrace();
    }

    return response;
  }
}
