/*
 * Stands in for com.google.android.gms.drive.DriveFile of Play services Drive (an interface there, a
 * plain class here): open reads the whole file from the drive folder and reports it as downloaded.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.io.File;
import java.nio.file.Files;

public class DriveFile extends DriveResource {
    public static final int MODE_READ_ONLY = 268435456;

    DriveFile(DriveId driveId) {
        super(driveId);
    }

    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient apiClient, int mode, final DownloadProgressListener listener) {
        return LocalDriveClient.result(apiClient, () -> {
            File file = LocalDriveClient.file(driveId);
            byte[] bytes = Files.readAllBytes(file.toPath());
            listener.onProgress(bytes.length, bytes.length);
            return new DriveContents(bytes);
        }, null);
    }

    public interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }
}
