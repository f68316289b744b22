package com.calrenor.sdk.apis.v3.fields.requests;

/**
 * One entry of a field assignment: the field and the signer order it goes to.
 */
public class AssignFieldRequest
{
    private String field_name;

    private int order;

    public String getFieldName()
    {
        return field_name;
    }

    public void setFieldName(String field_name)
    {
        this.field_name = field_name;
    }

    public int getOrder()
    {
        return order;
    }

    public void setOrder(int order)
    {
        this.order = order;
    }
}
