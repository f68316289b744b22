package com.calrenor.sdk.apis.v3.documents.responses;

import com.calrenor.sdk.apis.Response;

/**
 * A document's certify policy; only the status is read.
 */
public class GetDocumentCertifyPolicyResponse extends Response {
}
