/*
 * Stops push messages for one push token by POSTing the token as the single device_token field,
 * then reads the answer as a plain Response.
 */
package com.fenmevex.sdk.apis.revokepush;

import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;

import java.util.Collections;

/**
 * Stops RAS push messages to this device's push token.
 */
public class UnregisterPush extends Request {

  private final String deviceToken;

  public UnregisterPush(String deviceToken) {
    this.deviceToken = deviceToken;
  }

  @Override public Response send() {
    return parse(call("POST", "v1/push/unregister", Collections.singletonMap("device_token", deviceToken)),
        Response.class);
  }
}
