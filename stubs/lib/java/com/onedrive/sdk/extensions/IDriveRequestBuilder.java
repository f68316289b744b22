/*
 * Stands in for com.onedrive.sdk.extensions.IDriveRequestBuilder of the OneDrive SDK (an interface
 * there, a plain class here).
 */
package com.onedrive.sdk.extensions;

public class IDriveRequestBuilder {

    /** itemId "root" is the drive's top folder. */
    public IItemRequestBuilder getItems(String itemId) {
        return new IItemRequestBuilder(itemId);
    }
}
