package com.calrenor.sdk.apis.v3.fields.requests;

/**
 * Body of a POST that adds a check box: its value and whether it must be filled.
 */
public class AddFieldCheckBoxRequest extends AddFieldRequest
{
    private String value;

    private String validation_rule;

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getValidationRule()
    {
        return validation_rule;
    }

    public void setValidationRule(String validation_rule)
    {
        this.validation_rule = validation_rule;
    }
}
