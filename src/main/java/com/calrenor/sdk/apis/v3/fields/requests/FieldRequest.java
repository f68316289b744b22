/*
 * Mutable holder for one field in a request: its dimensions, display text, name, page number and
 * renamed label. Each value is set and read through its own accessor, with no validation or
 * defaults beyond Java's own.
 */
package com.calrenor.sdk.apis.v3.fields.requests;

import com.calrenor.sdk.apis.v3.common.Dimension;

public class FieldRequest
{
    private Dimension dimensions;

    private String display;

    private String field_name;

    /**
     * Stays 0 until setPageNo is called, because int fields default to zero; no range is checked
     * here.
     */
    private int page_no;

    private String renamed_as;

    public Dimension getDimensions()
    {
        return dimensions;
    }

    public String getDisplay()
    {
        return display;
    }

    public String getFieldName()
    {
        return field_name;
    }

    public int getPageNo()
    {
        return page_no;
    }

    public String getRenamed_as()
    {
        return renamed_as;
    }

    public void setDimensions(Dimension dimensions)
    {
        this.dimensions = dimensions;
    }

    public void setDisplay(String display)
    {
        this.display = display;
    }

    public void setFieldName(String field_name)
    {
        this.field_name = field_name;
    }

    public void setPageNo(int page_no)
    {
        this.page_no = page_no;
    }

    public void setRenamed_as(String renamed_as)
    {
        this.renamed_as = renamed_as;
    }
}
