/*
 * Holds the list of registered devices and answers whether a given device id is among them. The
 * list is filled from the answer that GetRegisteredDevices wraps under a devices key, and
 * RegisteredDevices also describes the device inside a CreateCertificateRequest.
 */
package com.fenmevex.sdk.apis.ras.responses;

import com.fenmevex.sdk.apis.Response;

import java.io.Serializable;
import java.util.List;

/**
 * The devices registered for the RA user.
 */
public class GetRegisteredDevicesResponse extends Response {

  private List<RegisteredDevices> devices;

  /**
   * Scans the list in order and compares ids exactly. A null list, a device without an id, or a
   * null deviceId each give false.
   */
  public boolean contains(String deviceId) {
    if (devices != null) {
      for (RegisteredDevices device : devices) {
        if (device.device_id != null && device.device_id.equals(deviceId)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Setters fill in a device to send in a certificate request. There are no getters, so callers
   * learn about the devices only through contains.
   */
  public static class RegisteredDevices implements Serializable {
    private String device_id;
    private String device_name;
    private boolean biometric;
    private boolean secure_element;

    public void setDeviceId(String deviceId) {
      this.device_id = deviceId;
    }

    public void setDeviceName(String deviceName) {
      this.device_name = deviceName;
    }

    public void setBiometric(boolean biometric) {
      this.biometric = biometric;
    }

    public void setSecureElement(boolean secureElement) {
      this.secure_element = secureElement;
    }
  }
}
