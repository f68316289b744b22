/*
 * Sends a password-reset request for one email address and turns the server's reply into a
 * Response. send reads the base URL, client-credential token and language from AppPreferences,
 * hands the headers to the HttpClient instance, POSTs {"user_email": ...} and passes the raw reply
 * to parseResponse.
 */
package com.calrenor.sdk.apis.v3.registration;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;

import java.util.HashMap;

public class ForgotPasswordRequest extends Request {

  private String email;

  public ForgotPasswordRequest(String email) {
    this.email = email;
  }

  @Override
  public Response parseResponse(Response response) {
    // Starts as an empty Response, so a reply with a null or empty body still yields an object
    // that carries the status code and message.
    Response parsedResponse = new Response();

    if (response.getJsonResponse() != null) {
      if (response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
        Gson gson = new Gson();
        parsedResponse = gson.fromJson(response.getJsonResponse(), Response.class);
      }
    }
    // Status code and message come from the raw reply and overwrite whatever Gson may have mapped
    // from the body.
    parsedResponse.setStatusCode(response.getStatusCode());
    parsedResponse.setStatusMessage(response.getStatusMessage());
    return parsedResponse;
  }

  @Override
  public Response send() {
    Response response = null;
    try {
      String url = AppPreferences.getStringSetting("url", "") + "/v3/account/password/reset";
      HashMap<String, String> header = new HashMap<>();
      header.put("Content-Type", "application/json");
      header.put("Accept", "application/json");
      header.put("Authorization",
        "Bearer " + AppPreferences.getStringSetting("client_credential_access_token", ""));
      header.put("accept-language", AppPreferences.getStringSetting("language", ""));
      HttpClient.getInstance().setHeaders(header);

      JsonObject json = new JsonObject();
      json.addProperty("user_email", email);
      response = parseResponse(HttpClient.getInstance().post(url, json.toString(), false));
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Stays null when any exception is thrown inside the try, so callers must check for null.
    return response;
  }
}
