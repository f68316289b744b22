package com.fenmevex.sdk.apis.ras.responses;

import com.fenmevex.sdk.apis.Response;

/**
 * The pending signing request: its transaction id, the Base64 AuthorisationData XML to sign and
 * the hash algorithm (for example "SHA256"). All are null when nothing is pending.
 */
public class GetAuthorizedSigningResponse extends Response {

  private String transaction_id;
  private String request;
  private String hash_algorithm;

  public String getTransactionID() {
    return transaction_id;
  }

  public String getRequest() {
    return request;
  }

  public String getHashAlgorithm() {
    return hash_algorithm;
  }
}
