/*
 * Stands in for com.onedrive.sdk.authentication.MSAAuthenticator of the OneDrive SDK (Microsoft
 * account sign-in, a service not rebuilt here): sign-in and sign-out are answered at once, as if
 * the user had accepted; the callback still comes later on the main thread.
 */
package com.onedrive.sdk.authentication;

import android.os.Handler;
import android.os.Looper;

import com.onedrive.sdk.concurrency.ICallback;

public abstract class MSAAuthenticator {

    public abstract String getClientId();

    public abstract String[] getScopes();

    public void logout(final ICallback<Void> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.success(null));
    }
}
