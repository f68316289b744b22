/*
 * Stands in for com.onedrive.sdk.core.IClientConfig of the OneDrive SDK (not served).
 */
package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.MSAAuthenticator;

public interface IClientConfig {
    MSAAuthenticator getAuthenticator();
}
