/*
 * Stands in for com.onedrive.sdk.extensions.IItemRequest of the OneDrive SDK (an interface there, a
 * plain class here): get answers from LocalDrive on the main thread.
 */
package com.onedrive.sdk.extensions;

import android.os.Handler;
import android.os.Looper;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;

public class IItemRequest {
    private final String itemId;
    private boolean children;

    IItemRequest(String itemId) {
        this.itemId = itemId;
    }

    /** Only "children" is understood: the item then comes with its children. */
    public IItemRequest expand(String value) {
        children = "children".equals(value);
        return this;
    }

    public void get(final ICallback<Item> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                callback.success(LocalDrive.item(itemId, children));
            } catch (ClientException e) {
                callback.failure(e);
            }
        });
    }
}
