package com.calrenor.sdk.apis.v3.fields.requests;

/**
 * Body of a PUT that updates a check box.
 */
public class UpdateFieldCheckBoxRequest extends UpdateFieldRequest
{
    private String value;

    private String validation_rule;

    public void setValue(String value)
    {
        this.value = value;
    }

    public void setValidationRule(String validation_rule)
    {
        this.validation_rule = validation_rule;
    }
}
