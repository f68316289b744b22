/*
 * Request body for adding a text field, extending AddFieldRequest with the text's type, field
 * type, value, validation rule, font, format, length limit and multiline mode.
 */
package com.calrenor.sdk.apis.v3.fields.requests;

import com.calrenor.sdk.apis.v3.common.Font;

/**
 * Body of a POST that adds a text field.
 */
public class AddFieldTextBoxRequest extends AddFieldRequest
{
    private String type;

    private String field_type;

    private String value;

    private String validation_rule;

    private Font font;

    private String format;

    /**
     * Gson serialises fields, not accessors, so max_length and multiline are written even though
     * they have setters only; when never set, they go out as 0 and false.
     */
    private int max_length;

    private boolean multiline;

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getFieldType()
    {
        return field_type;
    }

    public void setFieldType(String field_type)
    {
        this.field_type = field_type;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * The JSON key is the field name validation_rule, whatever style the getter and setter names
     * use.
     */
    public String getValidation_rule()
    {
        return validation_rule;
    }

    public void setValidationRule(String validation_rule)
    {
        this.validation_rule = validation_rule;
    }

    public Font getFont()
    {
        return font;
    }

    public void setFont(Font font)
    {
        this.font = font;
    }

    public String getFormat()
    {
        return format;
    }

    public void setFormat(String format)
    {
        this.format = format;
    }

    public void setMaxLength(int max_length)
    {
        this.max_length = max_length;
    }

    public void setMultiline(boolean multiline)
    {
        this.multiline = multiline;
    }
}
