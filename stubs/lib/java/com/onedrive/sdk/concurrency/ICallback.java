/*
 * Stands in for com.onedrive.sdk.concurrency.ICallback of the OneDrive SDK for Android
 * (com.onedrive.sdk:onedrive-sdk-android, not served). Callbacks arrive on the main thread.
 */
package com.onedrive.sdk.concurrency;

import com.onedrive.sdk.core.ClientException;

public interface ICallback<Result> {
    void success(Result result);

    void failure(ClientException ex);
}
