package com.calrenor.sdk.apis.v3.fields.requests;

/**
 * Body of a PUT that updates a radio button, which also names its group.
 */
public class UpdateFieldRadioBoxRequest extends UpdateFieldCheckBoxRequest
{
    private String radio_group_name;

    public void setRadioGroupName(String radio_group_name)
    {
        this.radio_group_name = radio_group_name;
    }
}
