package com.fenmevex.sdk.apis.ras;

import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.ras.responses.GetAuthorizedSigningResponse;

/**
 * Reads the signing request waiting for this user's authorisation, if any.
 */
public class GetSigningRequest extends Request {

  @Override public Response send() {
    return parse(call("GET", "v1/signing-requests/pending", null), GetAuthorizedSigningResponse.class);
  }
}
