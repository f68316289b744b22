package com.calrenor.sdk.apis.v3.workflow.responses;

import java.io.Serializable;

/**
 * One row of the package list. modified_on is "yyyy-MM-dd'T'HH:mm:ss". Two rows are equal when
 * they hold the same package id, so a page fetched twice merges without duplicates. checked marks
 * a row selected on screen.
 */
public class PackageResponse implements Serializable {
    private String package_id;
    private String package_name;
    private String package_status;
    private String owner_name;
    private String next_signer;
    private String modified_on;
    private boolean unread;
    private boolean checked;

    public String getPackageId() {
        return package_id;
    }

    public String getPackageName() {
        return package_name;
    }

    public String getPackageStatus() {
        return package_status;
    }

    public String getOwnerName() {
        return owner_name;
    }

    public String getNextSigner() {
        return next_signer;
    }

    public String getModifiedOn() {
        return modified_on;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PackageResponse && package_id != null && package_id.equals(((PackageResponse) o).package_id);
    }

    @Override
    public int hashCode() {
        return package_id == null ? 0 : package_id.hashCode();
    }
}
