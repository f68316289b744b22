/*
 * Registers the device by POSTing the CreateCertificateRequest body, which holds the CSR and the
 * device description, to the certificate path, then reads the answer as CreateCertificateResponse,
 * which carries the issued certificate and its alias.
 */
package com.fenmevex.sdk.apis.ras;

import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.ras.requests.CreateCertificateRequest;
import com.fenmevex.sdk.apis.ras.responses.CreateCertificateResponse;

/**
 * Registers this device: sends its certificate request and gets the issued certificate.
 */
public class CreateCertificate extends Request {

  private final CreateCertificateRequest body;

  public CreateCertificate(CreateCertificateRequest body) {
    this.body = body;
  }

  @Override public Response send() {
    return parse(call("POST", "v1/devices/certificate", body), CreateCertificateResponse.class);
  }
}
