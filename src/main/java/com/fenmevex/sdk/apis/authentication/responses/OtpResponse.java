package com.fenmevex.sdk.apis.authentication.responses;

import com.fenmevex.sdk.apis.Response;

/**
 * Login answer when one code went by e-mail and one by SMS; both are verified together.
 */
public class OtpResponse extends Response {

  private String mobile_number;
  private String user_email;

  public String getMobileNumber() {
    return mobile_number;
  }

  public String getUserEmail() {
    return user_email;
  }
}
