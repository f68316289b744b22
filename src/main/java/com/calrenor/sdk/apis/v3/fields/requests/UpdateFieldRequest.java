package com.calrenor.sdk.apis.v3.fields.requests;

import com.calrenor.sdk.apis.v3.common.OtpAuthentication;

/**
 * Body of a PUT that updates a field named by field_name. Besides FieldRequest it carries an
 * in-person placeholder and the SMS authentication.
 */
public class UpdateFieldRequest extends FieldRequest
{
    private String placeholder;

    private OtpAuthentication authentication;

    public void setPlaceholder(String placeholder)
    {
        this.placeholder = placeholder;
    }

    public void setAuthentication(OtpAuthentication authentication)
    {
        this.authentication = authentication;
    }
}
