/*
 * Stands in for com.google.android.gms.drive.DriveResource of Play services Drive (an interface
 * there, a plain class here).
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public class DriveResource {
    final DriveId driveId;

    DriveResource(DriveId driveId) {
        this.driveId = driveId;
    }

    public PendingResult<MetadataResult> getMetadata(GoogleApiClient apiClient) {
        return LocalDriveClient.result(apiClient, null, () -> new Metadata(LocalDriveClient.file(driveId)));
    }

    public interface MetadataResult extends Result {
        Metadata getMetadata();
    }
}
