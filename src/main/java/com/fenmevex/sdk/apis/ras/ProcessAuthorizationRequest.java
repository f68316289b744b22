/*
 * Approves a pending signing request by POSTing the signed Base64 data to that transaction's
 * authorise path, then reads the answer as a plain Response.
 */
package com.fenmevex.sdk.apis.ras;

import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;

import java.util.Collections;

/**
 * Authorises a signing request with the signed AuthorisationData (Base64).
 */
public class ProcessAuthorizationRequest extends Request {

  private final String transactionId;
  private final String signedData;

  public ProcessAuthorizationRequest(String transactionId, String signedData) {
    this.transactionId = transactionId;
    this.signedData = signedData;
  }

  @Override public Response send() {
    // The body is a one-entry map, so the request carries a single signed_data field and nothing
    // else.
    return parse(call("POST", "v1/signing-requests/" + transactionId + "/authorise",
        Collections.singletonMap("signed_data", signedData)), Response.class);
  }
}
