package com.calrenor.sdk.apis.v3.workflow.responses;

import com.calrenor.sdk.apis.Response;

/**
 * Reply to creating a package (or applying a template to it): the package's id.
 */
public class AddPackageResponse extends Response {
    private String package_id;

    public String getPackageID() {
        return package_id;
    }
}
