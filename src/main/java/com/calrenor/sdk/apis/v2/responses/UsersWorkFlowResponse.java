package com.calrenor.sdk.apis.v2.responses;

import com.calrenor.sdk.apis.Response;

/**
 * Users of a document workflow (version 2 interface); nothing in it is read.
 */
public class UsersWorkFlowResponse extends Response {
}
