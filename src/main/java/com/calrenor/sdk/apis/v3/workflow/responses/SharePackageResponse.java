package com.calrenor.sdk.apis.v3.workflow.responses;

import com.calrenor.sdk.apis.Response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply to sending a package out: the documents shared (nothing in them is read).
 */
public class SharePackageResponse extends Response {
    private ArrayList<ShareDocument> sharedDocumentList;

    public void setSharedDocumentList(ArrayList<ShareDocument> sharedDocumentList) {
        this.sharedDocumentList = sharedDocumentList;
    }

    public static class ShareDocument implements Serializable {
    }
}
