/*
 * Holds the details of one document, which Gson reads from the JSON body into fields named after
 * the snake_case keys; renaming a field silently leaves that value null. Status, message and error
 * come from the inherited Response.
 */
package com.calrenor.sdk.apis.v2.responses;

import com.calrenor.sdk.apis.Response;

import java.io.Serializable;

/**
 * Details of one document (version 2 interface).
 */
public class DocumentDetailResponse extends Response implements Serializable {
    private String document_id;
    private String document_name;
    private String document_status;
    private String document_owner;
    private String next_signer;
    /**
     * Kept as the server's text; no date parsing happens here.
     */
    private String modified_on;
    private String owner_name;

    public String getDocumentId() {
        return document_id;
    }

    public String getDocumentName() {
        return document_name;
    }

    public String getDocumentStatus() {
        return document_status;
    }

    public String getDocumentOwner() {
        return document_owner;
    }

    public String getNextSigner() {
        return next_signer;
    }

    public String getModifiedOn() {
        return modified_on;
    }

    public String getOwnerName() {
        return owner_name;
    }
}
