/*
 * Retrieves signature settings with a GET and maps the body into a SignatureSettingsResponse. send
 * builds headers with the decrypted user access token, installs them on the HttpClient instance
 * and passes the raw reply to parseResponse. There are two constructors: one takes no arguments
 * and the other forwards a string to Request's constructor.
 */
package com.calrenor.sdk.apis.v3.settings;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.settings.responses.SignatureSettingsResponse;

import java.util.HashMap;

public class SignatureSettings extends Request {

  public SignatureSettings() {}

  @Override
  public Response parseResponse(Response response) {
    SignatureSettingsResponse parsedResponse = new SignatureSettingsResponse();
    if (response.getJsonResponse() != null) {
      if (response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
        Gson gson = new Gson();
        parsedResponse = gson.fromJson(response.getJsonResponse(), SignatureSettingsResponse.class);
      }
    }

    // Status from the raw reply overwrites any status fields Gson mapped from the body.
    parsedResponse.setStatusCode(response.getStatusCode());
    parsedResponse.setStatusMessage(response.getStatusMessage());
    return parsedResponse;
  }

  @Override
  public Response send() {
    SignatureSettingsResponse response = null;
    try {
      String url = AppPreferences.getStringSetting("url", "") + "/v3/settings/signatures/";
      HashMap<String, String> header = new HashMap<>();
      header.put("Content-Type", "application/json");
      header.put("Accept", "application/json");
      header.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
      header.put("accept-language", AppPreferences.getStringSetting("language", ""));
      // Of the requests here, only this one sends x-base64, fixed to "false".
      header.put("x-base64", "false");
      HttpClient.getInstance().setHeaders(header);
      // The cast holds because parseResponse returns a SignatureSettingsResponse in every branch;
      // on an exception the method returns null.
      response = (SignatureSettingsResponse) parseResponse(HttpClient.getInstance().get(url));
    } catch (Exception e) {
      e.printStackTrace();
    }

    return response;
  }

  public SignatureSettings(String value) {
    super(value);
  }
}
