package com.fenmevex.sdk.apis;

import java.io.Serializable;

/**
 * Base of every RAS server response. error_description is read from the JSON body; the status
 * comes from the HTTP exchange and is transient, so Gson neither reads nor writes it.
 */
public class Response implements Serializable {

  private String error_description;

  private transient int statusCode;

  public String getErrorDescription() {
    return error_description;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public void setStatusCode(int statusCode) {
    this.statusCode = statusCode;
  }
}
