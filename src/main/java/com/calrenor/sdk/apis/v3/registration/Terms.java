/*
 * Fetches the terms and conditions with a GET that carries no Authorization header, and maps the
 * reply into a TermsAndConditionsResponse. The class holds no fields. send sets the content,
 * accept and language headers on the HttpClient instance, and parseResponse fills the typed
 * response and copies the status from the raw reply.
 */
package com.calrenor.sdk.apis.v3.registration;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.registration.responses.TermsAndConditionsResponse;

import java.util.HashMap;

public class Terms extends Request {

  @Override
  public Response parseResponse(Response response) {
    TermsAndConditionsResponse parsedResponse = new TermsAndConditionsResponse();
    if (response.getJsonResponse() != null) {
      if (response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
        Gson gson = new Gson();
        parsedResponse = gson.fromJson(response.getJsonResponse(), TermsAndConditionsResponse.class);
      }
    }

    parsedResponse.setStatusCode(response.getStatusCode());
    parsedResponse.setStatusMessage(response.getStatusMessage());
    return parsedResponse;
  }

  @Override
  public Response send() {
    TermsAndConditionsResponse response = null;
    try {
      String url = AppPreferences.getStringSetting("url", "") + "/v3/terms/";
      HashMap<String, String> header = new HashMap<>();
      header.put("Content-Type", "application/json");
      header.put("Accept", "application/json");
      // The only request in this group without an Authorization header; accept-language carries
      // the stored language setting.
      header.put("accept-language", AppPreferences.getStringSetting("language", ""));
      HttpClient.getInstance().setHeaders(header);
      // The cast holds because parseResponse returns a TermsAndConditionsResponse in every branch.
      response = (TermsAndConditionsResponse) parseResponse(HttpClient.getInstance().get(url));
    } catch (Exception e) {
      e.printStackTrace();
    }

    return response;
  }
}
