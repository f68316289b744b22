/*
 * Reads the delegate-signing settings with a GET to the delegate settings path and maps the reply
 * into a DelegateSettingsResponse. The bearer token is the decrypted "access_token" preference.
 * UpdateDelegateSigning writes to the same path with PUT.
 */
package com.calrenor.sdk.apis.v3.settings;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.settings.responses.DelegateSettingsResponse;

import java.util.HashMap;

public class DelegateSettings extends Request {

  @Override
  public Response parseResponse(Response response) {
    // Left as an empty DelegateSettingsResponse when the body is null or empty, and still given
    // the status code and message below.
    DelegateSettingsResponse parsedResponse = new DelegateSettingsResponse();
    if (response.getJsonResponse() != null) {
      if (response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
        Gson gson = new Gson();
        parsedResponse = gson.fromJson(response.getJsonResponse(), DelegateSettingsResponse.class);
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
      // The token is read through getDecryptedString, unlike the registration requests, which read
      // a client-credential token with getStringSetting.
      header.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
      header.put("accept-language", AppPreferences.getStringSetting("language", ""));
      HttpClient.getInstance().setHeaders(header);
      response = parseResponse(HttpClient.getInstance().get(url));
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Null if any exception occurred inside the try.
    return response;
  }
}
