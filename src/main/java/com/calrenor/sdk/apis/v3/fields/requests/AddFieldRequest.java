package com.calrenor.sdk.apis.v3.fields.requests;

import com.calrenor.sdk.apis.v3.common.OtpAuthentication;

/**
 * Body of a POST that adds a field. Gson writes it whole, so the field names are the JSON keys:
 * besides those of FieldRequest, the signer order (0 = anyone), an in-person placeholder and the
 * SMS authentication.
 */
public class AddFieldRequest extends FieldRequest
{
    private int order;

    private String placeholder;

    private OtpAuthentication authentication;

    public int getOrder()
    {
        return order;
    }

    public void setOrder(int order)
    {
        this.order = order;
    }

    public String getPlaceholder()
    {
        return placeholder;
    }

    public void setPlaceholder(String placeholder)
    {
        this.placeholder = placeholder;
    }

    public OtpAuthentication getAuthentication()
    {
        return authentication;
    }

    public void setAuthentication(OtpAuthentication authentication)
    {
        this.authentication = authentication;
    }
}
