/*
 * Stands in for com.onedrive.sdk.extensions.IOneDriveClient of the OneDrive SDK (not served).
 */
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.authentication.MSAAuthenticator;

public interface IOneDriveClient {
    MSAAuthenticator getAuthenticator();

    IDriveRequestBuilder getDrive();
}
