/*
 * Fetches the RAS server's about data with a bodyless GET and reads it as AboutResponse, which
 * carries the version string.
 */
package com.fenmevex.sdk.apis.ras.global;

import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.ras.global.responses.AboutResponse;

/**
 * Reads the RAS server's about data.
 */
public class AboutGoSign extends Request {

  @Override public Response send() {
    return parse(call("GET", "v1/about", null), AboutResponse.class);
  }
}
