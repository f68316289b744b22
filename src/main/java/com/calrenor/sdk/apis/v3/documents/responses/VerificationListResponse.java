/*
 * Holds the signature verifications of one document alongside the status inherited from Response;
 * the list stays null until setVerificationList is called.
 */
package com.calrenor.sdk.apis.v3.documents.responses;

import com.calrenor.sdk.apis.Response;

import java.util.ArrayList;

/**
 * The verifications of a document's signatures, sent as a JSON array.
 */
public class VerificationListResponse extends Response {
    private ArrayList<VerificationResponse.Verification> verificationList;

    public ArrayList<VerificationResponse.Verification> getVerificationList() {
        return verificationList;
    }

    public void setVerificationList(ArrayList<VerificationResponse.Verification> verificationList) {
        this.verificationList = verificationList;
    }
}
