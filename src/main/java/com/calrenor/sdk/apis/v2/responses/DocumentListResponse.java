package com.calrenor.sdk.apis.v2.responses;

import com.calrenor.sdk.apis.Response;

import java.util.ArrayList;

/**
 * A page of the document list (version 2 interface).
 */
public class DocumentListResponse extends Response {
    public ArrayList<DocumentResponse> documentList = new ArrayList<>();
}
