package com.fenmevex.sdk.apis.authentication;

import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.responses.NoneAuthResponse;
import com.fenmevex.sdk.apis.authentication.responses.OTPAuthResponse;
import com.fenmevex.sdk.apis.authentication.responses.OtpResponse;
import com.fenmevex.sdk.apis.authentication.responses.QRAuthResponse;
import com.google.gson.JsonObject;

import java.util.Collections;

/**
 * Starts a RAS login for the RA user. The answer's auth_type picks the response class: NONE,
 * OTP, EMAIL_SMS_OTP or QR; an answer without one (an error) is read as a plain Response.
 */
public class GenerateLoginAuthentication extends Request {

  private final String userId;

  public GenerateLoginAuthentication(String userId) {
    this.userId = userId;
  }

  @Override public Response send() {
    String json = call("POST", "v1/login", Collections.singletonMap("user_id", userId));
    Class<? extends Response> type = Response.class;
    try {
      String authType = GSON.fromJson(json, JsonObject.class).get("auth_type").getAsString();
      type = authType.equals("NONE") ? NoneAuthResponse.class
          : authType.equals("OTP") ? OTPAuthResponse.class
          : authType.equals("EMAIL_SMS_OTP") ? OtpResponse.class
          : authType.equals("QR") ? QRAuthResponse.class : Response.class;
    } catch (RuntimeException e) {
      // no auth_type: read as a plain Response below
    }
    return parse(json, type);
  }
}
