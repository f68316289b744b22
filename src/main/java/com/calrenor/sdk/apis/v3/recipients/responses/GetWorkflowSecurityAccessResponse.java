package com.calrenor.sdk.apis.v3.recipients.responses;

import com.calrenor.sdk.apis.Response;

/**
 * Security access settings of one workflow entry; only the status is read.
 */
public class GetWorkflowSecurityAccessResponse extends Response {
}
