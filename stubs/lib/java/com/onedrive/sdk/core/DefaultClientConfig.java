/*
 * Stands in for com.onedrive.sdk.core.DefaultClientConfig of the OneDrive SDK (not served).
 */
package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.MSAAuthenticator;

public abstract class DefaultClientConfig implements IClientConfig {

    public static IClientConfig createWithAuthenticator(final MSAAuthenticator authenticator) {
        return new DefaultClientConfig() {
            @Override
            public MSAAuthenticator getAuthenticator() {
                return authenticator;
            }
        };
    }
}
