package com.calrenor.sdk.apis.v2.responses;

import com.calrenor.sdk.apis.Response;

/**
 * Fields of a document (version 2 interface); nothing in it is read.
 */
public class FieldsResponse extends Response {
}
