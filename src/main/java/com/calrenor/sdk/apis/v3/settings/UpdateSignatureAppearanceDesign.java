/*
 * Sets the default signature appearance design with a PUT whose body is {"default_design": ...}.
 * send builds headers with the decrypted user access token, installs them on the HttpClient
 * instance, sends the body and passes the raw reply to parseResponse. parseResponse maps any body
 * into a plain Response carrying the raw status.
 */
package com.calrenor.sdk.apis.v3.settings;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;

import java.util.HashMap;

public class UpdateSignatureAppearanceDesign extends Request {

  private String appearanceDesign;

  public UpdateSignatureAppearanceDesign(String appearanceDesign) {
    this.appearanceDesign = appearanceDesign;
  }

  @Override
  public Response parseResponse(Response response) {
    // Returned as is when the reply body is null or empty, and still given the status below.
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
      String url = AppPreferences.getStringSetting("url", "") + "/v3/settings/signatures/appearance/design";
      HashMap<String, String> header = new HashMap<>();
      header.put("Content-Type", "application/json");
      header.put("Accept", "application/json");
      header.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
      header.put("accept-language", AppPreferences.getStringSetting("language", ""));
      HttpClient.getInstance().setHeaders(header);
      JsonObject json = new JsonObject();
      // Unlike the optional fields in the appearance requests, this value is sent without a null
      // or empty check.
      json.addProperty("default_design", appearanceDesign);

      response = parseResponse(HttpClient.getInstance().put(url, json.toString()));
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Null if any exception was thrown inside the try.
    return response;
  }
}
