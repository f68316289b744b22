package com.calrenor.sdk.apis.v3.permissions.responses;

import com.calrenor.sdk.apis.Response;

/**
 * Reply to a request that sends a one-time password; only its status and message are read.
 */
public class OtpResponse extends Response {
}
