/*
 * Stands in for the Google Drive service behind Play services Drive: the Api.Client that Drive.API
 * gives the real GoogleApiClient. It connects at once, without Play services or an account, and
 * answers from the folder on this machine named by the system property "drive.dir".
 */
package com.google.android.gms.drive;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Callable;

final class LocalDriveClient implements Api.Client {
    private final String packageName;
    private final Handler handler;
    private final ConnectionCallbacks connectionCallbacks;
    private boolean connected;

    private LocalDriveClient(Context context, Looper looper, ConnectionCallbacks connectionCallbacks) {
        packageName = context.getPackageName();
        handler = new Handler(looper);
        this.connectionCallbacks = connectionCallbacks;
    }

    static File folder() {
        return new File(String.valueOf(System.getProperty("drive.dir")));
    }

    static File file(DriveId driveId) throws FileNotFoundException {
        File file = new File(folder(), driveId.name);
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        return file;
    }

    /** A result that is ready at once; its callback still comes on the main thread. */
    @SuppressWarnings("unchecked")
    static <R extends Result> PendingResult<R> result(GoogleApiClient apiClient, Callable<DriveContents> contents, Callable<Metadata> metadata) {
        DriveResult result;
        try {
            // The work runs at once on the calling thread, unlike Play services, which does it in
            // its own service; any exception, such as a missing file, becomes
            // RESULT_INTERNAL_ERROR with no contents or metadata.
            result = new DriveResult(Status.RESULT_SUCCESS, contents == null ? null : contents.call(), metadata == null ? null : metadata.call());
        } catch (Exception e) {
            result = new DriveResult(Status.RESULT_INTERNAL_ERROR, null, null);
        }
        return PendingResults.immediatePendingResult((R) result);
    }

    @Override
    public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
        // The client counts as connected at once, before the posted callbacks run, and
        // isConnecting is always false, unlike a Play services client, which is connecting until
        // its service is bound.
        connected = true;
        // Reported on the client's looper, as a Play services client does once its service is bound.
        handler.post(() -> {
            callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
            connectionCallbacks.onConnected(null);
        });
    }

    @Override
    public void disconnect() {
        connected = false;
    }

    @Override
    public void disconnect(String reason) {
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isConnecting() {
        return false;
    }

    @Override
    public boolean requiresGooglePlayServices() {
        // Play services, sign-in and an account are all reported as not needed, so GoogleApiClient
        // connects without any of them.
        return false;
    }

    @Override
    public boolean requiresSignIn() {
        return false;
    }

    @Override
    public boolean requiresAccount() {
        return false;
    }

    @Override
    public boolean providesSignIn() {
        return false;
    }

    @Override
    public int getMinApkVersion() {
        return 0;
    }

    @Override
    public Intent getSignInIntent() {
        return null;
    }

    @Override
    public IBinder getServiceBrokerBinder() {
        // No service binder exists, and getRemoteService below does nothing.
        return null;
    }

    @Override
    public String getEndpointPackageName() {
        return packageName;
    }

    @Override
    public String getLastDisconnectMessage() {
        return null;
    }

    @Override
    public Set<Scope> getScopesForConnectionlessNonSignIn() {
        return Collections.emptySet();
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
    }

    @Override
    public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
    }

    @Override
    public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
        // Sign-out completes at once, on the calling thread.
        callbacks.onSignOutComplete();
    }

    @Override
    public Feature[] getAvailableFeatures() {
        return new Feature[0];
    }

    @Override
    public Feature[] getRequiredFeatures() {
        return new Feature[0];
    }

    static final class Builder extends Api.AbstractClientBuilder<LocalDriveClient, Api.ApiOptions.NoOptions> {
        @Override
        public LocalDriveClient buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                            ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
            return new LocalDriveClient(context, looper, callbacks);
        }
    }

    private static final class DriveResult implements DriveApi.DriveContentsResult, DriveResource.MetadataResult {
        private final Status status;
        private final DriveContents contents;
        private final Metadata metadata;

        DriveResult(Status status, DriveContents contents, Metadata metadata) {
            this.status = status;
            this.contents = contents;
            this.metadata = metadata;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public DriveContents getDriveContents() {
            return contents;
        }

        @Override
        public Metadata getMetadata() {
            return metadata;
        }
    }
}
