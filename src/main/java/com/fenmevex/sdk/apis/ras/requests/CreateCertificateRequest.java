package com.fenmevex.sdk.apis.ras.requests;

import com.fenmevex.sdk.apis.ras.responses.GetRegisteredDevicesResponse;

/**
 * Body of CreateCertificate: the Base64 PKCS#10 request and the device it is for.
 */
public class CreateCertificateRequest {

  private String csr;
  private GetRegisteredDevicesResponse.RegisteredDevices device;

  public void setCsr(String csr) {
    this.csr = csr;
  }

  public void setDevice(GetRegisteredDevicesResponse.RegisteredDevices device) {
    this.device = device;
  }
}
