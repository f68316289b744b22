package com.fenmevex.sdk.apis.ras;

import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.ras.responses.GetRegisteredDevicesResponse;

/**
 * Lists the devices registered for the RA user. The server answers with a JSON array, read as
 * the devices of the response; an error answer is an object.
 */
public class GetRegisteredDevices extends Request {

  @Override public Response send() {
    String json = call("GET", "v1/devices", null);
    return parse(json != null && json.trim().startsWith("[") ? "{\"devices\":" + json + "}" : json,
        GetRegisteredDevicesResponse.class);
  }
}
