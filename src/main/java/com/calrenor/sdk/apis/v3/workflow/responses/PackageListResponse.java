package com.calrenor.sdk.apis.v3.workflow.responses;

import com.calrenor.sdk.apis.Response;

import java.util.ArrayList;

/**
 * A page of the package list. The server sends it as a JSON array of packages.
 */
public class PackageListResponse extends Response {
    private ArrayList<PackageResponse> packages = new ArrayList<>();

    public ArrayList<PackageResponse> getPackages() {
        return packages;
    }

    public void setPackages(ArrayList<PackageResponse> packages) {
        this.packages = packages;
    }
}
