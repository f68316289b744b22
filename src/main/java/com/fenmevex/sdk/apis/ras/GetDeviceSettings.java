/*
 * Fetches this device's registration settings with a bodyless GET and reads them as
 * GetDeviceSettingsResponse, which holds the key type and the fingerprint rule.
 */
package com.fenmevex.sdk.apis.ras;

import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.ras.responses.GetDeviceSettingsResponse;

/**
 * Reads how this device must be registered.
 */
public class GetDeviceSettings extends Request {

  @Override public Response send() {
    return parse(call("GET", "v1/devices/settings", null), GetDeviceSettingsResponse.class);
  }
}
