/*
 * Asks the server to resend the account activation message to one email address. send reads the
 * base URL and client-credential token from AppPreferences, sets the headers on the HttpClient
 * instance, POSTs {"user_email": ...} to the activation-resend path and hands the raw reply to
 * parseResponse.
 */
package com.calrenor.sdk.apis.v3.registration;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;

import java.util.HashMap;

public class Reactivation extends Request {
  private String userEmail;

  public Reactivation(String userEmail) {
    this.userEmail = userEmail;
  }

  @Override
  public Response parseResponse(Response response) {
    // A reply with a null or empty body skips Gson and returns this fresh Response, which holds
    // only the copied status code and message.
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
      String url = AppPreferences.getStringSetting("url", "") + "/v3/account/activation/resend";
      HashMap<String, String> header = new HashMap<>();
      header.put("Content-Type", "application/json");
      header.put("Accept", "application/json");
      header.put("Authorization",
          "Bearer " + AppPreferences.getStringSetting("client_credential_access_token", ""));
      header.put("accept-language", AppPreferences.getStringSetting("language", ""));
      // Headers are handed to the client before the post call below, so this step must stay ahead
      // of it.
      HttpClient.getInstance().setHeaders(header);

      JsonObject json = new JsonObject();
      json.addProperty("user_email", userEmail);
      response = parseResponse(HttpClient.getInstance().post(url, json.toString(), false));
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Null when an exception was thrown before parseResponse returned.
    return response;
  }
}
