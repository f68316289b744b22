package com.calrenor.sdk.apis.v3.account.responses;

import com.calrenor.sdk.apis.Response;

/**
 * Reply to the profile photo request; only its status is read.
 */
public class ProfileImageResponse extends Response {
}
