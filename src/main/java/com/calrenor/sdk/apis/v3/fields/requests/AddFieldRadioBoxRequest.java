package com.calrenor.sdk.apis.v3.fields.requests;

/**
 * Body of a POST that adds a radio button, which also names its group.
 */
public class AddFieldRadioBoxRequest extends AddFieldCheckBoxRequest
{
    private String radio_group_name;

    public String getRadioGroupName()
    {
        return radio_group_name;
    }

    public void setRadioGroupName(String radio_group_name)
    {
        this.radio_group_name = radio_group_name;
    }
}
