package com.calrenor.sdk.apis.v3.registration.responses;

import com.calrenor.sdk.apis.Response;

import java.io.Serializable;

/**
 * Texts of the terms of service and of the privacy policy.
 */
public class TermsAndConditionsResponse extends Response implements Serializable {
    private String terms_of_service;
    private String privacy_policy;

    public String getTermsOfService() {
        return terms_of_service;
    }

    public String getPrivacyPolicy() {
        return privacy_policy;
    }
}
