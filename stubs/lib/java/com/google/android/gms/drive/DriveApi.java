/*
 * Stands in for com.google.android.gms.drive.DriveApi of Play services Drive (an interface there, a
 * plain class here).
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public class DriveApi {

    DriveApi() {
    }

    /** New empty contents (nothing is written to the drive). */
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient apiClient) {
        return LocalDriveClient.result(apiClient, () -> new DriveContents(new byte[0]), null);
    }

    public OpenFileActivityBuilder newOpenFileActivityBuilder() {
        return new OpenFileActivityBuilder();
    }

    public interface DriveContentsResult extends Result {
        DriveContents getDriveContents();
    }
}
