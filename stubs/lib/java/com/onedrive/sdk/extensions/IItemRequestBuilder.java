/*
 * Stands in for com.onedrive.sdk.extensions.IItemRequestBuilder of the OneDrive SDK (an interface
 * there, a plain class here).
 */
package com.onedrive.sdk.extensions;

public class IItemRequestBuilder {
    private final String itemId;

    IItemRequestBuilder(String itemId) {
        this.itemId = itemId;
    }

    public IItemRequest buildRequest() {
        return new IItemRequest(itemId);
    }
}
