/*
 * Holds the RAS access and refresh tokens read from a token answer.
 */
package com.fenmevex.sdk.apis.authentication.responses;

import com.fenmevex.sdk.apis.Response;

/**
 * RAS session tokens; expires_in is in seconds.
 */
public class AuthenticationResponse extends Response {

  private String access_token;
  private String refresh_token;
  /**
   * In seconds: 3600 means one hour; it is 0 when the body has no such field.
   */
  private long expires_in;

  public String getAccessToken() {
    return access_token;
  }

  public String getRefreshToken() {
    return refresh_token;
  }

  public long getExpiresIn() {
    return expires_in;
  }
}
