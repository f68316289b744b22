/*
 * Declines one signing request by POSTing, with no body, to the cancel path of its transaction id,
 * and reads the answer only as the base Response type.
 */
package com.fenmevex.sdk.apis.ras;

import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;

/**
 * Cancels (declines) a signing request.
 */
public class CancelAuthorisedSigningRequest extends Request {

  private final String transactionId;

  public CancelAuthorisedSigningRequest(String transactionId) {
    this.transactionId = transactionId;
  }

  @Override public Response send() {
    return parse(call("POST", "v1/signing-requests/" + transactionId + "/cancel", null), Response.class);
  }
}
