/*
 * Holds one row of the document list, filled through its setters; only the id has a getter, so the
 * other six values can be written but not read back through this class. Unlike
 * DocumentDetailResponse it does not extend Response, so a row carries no status, message or error
 * of its own.
 */
package com.calrenor.sdk.apis.v2.responses;

import java.io.Serializable;

/**
 * One row of the document list (version 2 interface).
 */
public class DocumentResponse implements Serializable {
    private String documentId;
    private String documentName;
    private String documentStatus;
    private String documentOwner;
    private String nextSigner;
    private String modifiedOn;
    private String ownerName;

    public String getDocumentId() {
        return documentId;
    }

    /**
     * Each setter stores its value exactly as given, null included.
     */
    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public void setDocumentStatus(String documentStatus) {
        this.documentStatus = documentStatus;
    }

    public void setDocumentOwner(String documentOwner) {
        this.documentOwner = documentOwner;
    }

    public void setNextSigner(String nextSigner) {
        this.nextSigner = nextSigner;
    }

    public void setModifiedOn(String modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }
}
