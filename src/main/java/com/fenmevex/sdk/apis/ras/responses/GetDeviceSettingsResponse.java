package com.fenmevex.sdk.apis.ras.responses;

import com.fenmevex.sdk.apis.Response;

/**
 * How this device must be registered: key type ("ECDSA" or "RSA") and whether a fingerprint is
 * required. deviceID is not sent by the server; it is set once the device is registered and kept
 * with these settings in AboutInfoStore.
 */
public class GetDeviceSettingsResponse extends Response {

  private String device_key_type;
  private boolean biometric_required;
  private String deviceID;

  public String getDeviceKeyType() {
    return device_key_type;
  }

  public boolean isBiometricRequired() {
    return biometric_required;
  }

  public String getDeviceID() {
    return deviceID;
  }

  public void setDeviceID(String deviceID) {
    this.deviceID = deviceID;
  }
}
