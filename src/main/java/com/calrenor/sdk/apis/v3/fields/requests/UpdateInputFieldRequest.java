/*
 * Request body for updating a text field; its setters fill the type, value, validation rule, font,
 * format and length limit on top of UpdateFieldRequest.
 */
package com.calrenor.sdk.apis.v3.fields.requests;

import com.calrenor.sdk.apis.v3.common.Font;

/**
 * Body of a PUT that updates a text field.
 */
public class UpdateInputFieldRequest extends UpdateFieldRequest
{
    private String type;

    private String field_type;

    private String value;

    private String validation_rule;

    private Font font;

    private String format;

    /**
     * Set only through setMaxLength; as a primitive it is 0 until then, while the unset object
     * fields stay null.
     */
    private int max_length;

    public void setType(String type)
    {
        this.type = type;
    }

    public void setFieldType(String field_type)
    {
        this.field_type = field_type;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public void setValidationRule(String validation_rule)
    {
        this.validation_rule = validation_rule;
    }

    public void setFont(Font font)
    {
        this.font = font;
    }

    public void setFormat(String format)
    {
        this.format = format;
    }

    public void setMaxLength(int max_length)
    {
        this.max_length = max_length;
    }
}
