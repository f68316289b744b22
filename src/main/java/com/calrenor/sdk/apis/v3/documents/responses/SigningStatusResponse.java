package com.calrenor.sdk.apis.v3.documents.responses;

import com.calrenor.sdk.apis.Response;

/**
 * State of a signature waiting for remote authorisation: PENDING, SIGNED or DECLINED.
 */
public class SigningStatusResponse extends Response {
    private String status;

    public String getStatus() {
        return status;
    }
}
