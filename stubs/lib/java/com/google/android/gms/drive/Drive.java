/*
 * Stands in for com.google.android.gms.drive.Drive of Play services Drive
 * (com.google.android.gms:play-services-drive, not served; Google Drive is not rebuilt). API plugs
 * LocalDriveClient into the real GoogleApiClient; the drive is the folder on this machine named by
 * the system property "drive.dir".
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Drive {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Drive.API", new LocalDriveClient.Builder(), new Api.ClientKey<LocalDriveClient>());
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final DriveApi DriveApi = new DriveApi();

    private Drive() {
    }
}
