/*
 * Stands in for com.onedrive.sdk.extensions.OneDriveClient of the OneDrive SDK (not served).
 * Signing in is answered at once (see MSAAuthenticator); the drive is the folder on this machine
 * named by the system property "onedrive.dir" (see LocalDrive).
 */
package com.onedrive.sdk.extensions;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.IClientConfig;

public class OneDriveClient implements IOneDriveClient {
    private final MSAAuthenticator authenticator;

    OneDriveClient(MSAAuthenticator authenticator) {
        this.authenticator = authenticator;
    }

    @Override
    public MSAAuthenticator getAuthenticator() {
        return authenticator;
    }

    @Override
    public IDriveRequestBuilder getDrive() {
        return new IDriveRequestBuilder();
    }

    public static class Builder {
        private IClientConfig config;

        public Builder fromConfig(IClientConfig config) {
            this.config = config;
            return this;
        }

        public void loginAndBuildClient(Activity activity, final ICallback<IOneDriveClient> callback) {
            final OneDriveClient client = new OneDriveClient(config.getAuthenticator());
            new Handler(Looper.getMainLooper()).post(() -> callback.success(client));
        }
    }
}
