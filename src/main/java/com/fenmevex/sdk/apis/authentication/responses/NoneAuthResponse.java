package com.fenmevex.sdk.apis.authentication.responses;

import com.fenmevex.sdk.apis.Response;

/**
 * Login answer when the user needs no second factor: the session tokens come with it.
 */
public class NoneAuthResponse extends Response {

  private AuthenticationResponse token_info;

  /**
   * The tokens carry the status of the login call, so they can be saved like any token answer.
   */
  public AuthenticationResponse getTokenInfo() {
    if (token_info != null) {
      token_info.setStatusCode(getStatusCode());
    }
    return token_info;
  }
}
