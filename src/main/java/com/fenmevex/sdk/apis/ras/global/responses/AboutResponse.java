package com.fenmevex.sdk.apis.ras.global.responses;

import com.fenmevex.sdk.apis.Response;

/**
 * RAS server version, for example "6.5" (read as 65 by DeviceUtils.getVersion).
 */
public class AboutResponse extends Response {

  private String version;

  public String getVersion() {
    return version;
  }
}
