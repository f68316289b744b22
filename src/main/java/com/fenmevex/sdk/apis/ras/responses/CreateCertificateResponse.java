package com.fenmevex.sdk.apis.ras.responses;

import com.fenmevex.sdk.apis.Response;

/**
 * The certificate issued for this device's key (Base64 DER X.509) and its key-store alias.
 */
public class CreateCertificateResponse extends Response {

  private String alias;
  private String certificate;

  public String getAlias() {
    return alias;
  }

  public String getCertificate() {
    return certificate;
  }
}
