/*
 * Stands in for com.onedrive.sdk.extensions.IItemCollectionPage of the OneDrive SDK (an interface
 * there, a plain class here; one page holds all children).
 */
package com.onedrive.sdk.extensions;

import java.util.List;

public class IItemCollectionPage {
    private final List<Item> items;

    IItemCollectionPage(List<Item> items) {
        this.items = items;
    }

    public List<Item> getCurrentPage() {
        return items;
    }
}
