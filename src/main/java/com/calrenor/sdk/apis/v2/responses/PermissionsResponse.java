package com.calrenor.sdk.apis.v2.responses;

import com.calrenor.sdk.apis.Response;

/**
 * Permissions of a workflow entry (version 2 interface); nothing in it is read.
 */
public class PermissionsResponse extends Response {
}
