package com.calrenor.sdk.apis.v3.recipients.responses;

import com.calrenor.sdk.apis.Response;

/**
 * Reply to adding a library document to a package; only the status is read.
 */
public class UploadLibraryDocumentResponse extends Response {
}
