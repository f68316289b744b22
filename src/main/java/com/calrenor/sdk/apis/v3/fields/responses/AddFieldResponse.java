package com.calrenor.sdk.apis.v3.fields.responses;

import com.calrenor.sdk.apis.Response;

/**
 * Reply to adding or updating a field: the name the server gave the field.
 */
public class AddFieldResponse extends Response {
    private String field_name;

    public String getFieldName() {
        return field_name;
    }
}
