/*
 * Lets the user pick one document from Google Drive with the Drive file picker, saves its contents
 * to a temporary file, and returns its title as "file_name". onResume builds and connects a
 * GoogleApiClient. onConnected, while driveId is null, requests new drive contents, and a
 * successful result opens the picker. The picker's DriveId yields metadata whose title and size
 * are checked against "max_file_size". The file is then opened read-only with a progress listener
 * and its stream written out. onStop disconnects, so each resume reconnects and onConnected runs
 * again, which is why driveId gates reopening the picker.
 */
package com.calrenor.sdk.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.OpenFileActivityBuilder;
import com.calrenor.common.ResourceIds;
import com.calrenor.fragments2.TransferProgressDialog;
import com.calrenor.common.util.DialogHelper;
import com.calrenor.sdk.helper.ImageCaptureHelper;

import java.io.IOException;
import java.io.InputStream;

public class GoogleDrive extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Matches the literal 1 that onConnectionFailed passes to startResolutionForResult.
     */
    private static final int REQUEST_CODE_RESOLUTION = 1;
    private static final int REQUEST_CODE_OPENER = 2;
    private ProgressDialog progressDialog;
    private DriveFile driveFile;
    /**
     * Holds the in-flight open request so the progress dialog's cancel button can cancel it.
     */
    private PendingResult pendingOpen;
    private TransferProgressDialog progressView;
    private String fileName;
    private String maxFileSize;
    private GoogleApiClient apiClient;
    /**
     * Picker filter: only files with one of these MIME types can be chosen.
     */
    private String[] mimeTypes = new String[]{"application/pdf", "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation", "application/vnd.oasis.opendocument.text", "text/csv", "text/rtf", "text/plain", "application/oleobject", "image/gif", "text/tab-separated-values", "image/png", "image/jpeg", "image/x-icon", "image/tiff", "image/bmp", "application/x-msmetafile"};
    /**
     * Non-null from the moment a file is picked, which stops onConnected from reopening the picker
     * mid-download. It is reset to null to ask for the picker again.
     */
    private DriveId driveId;
    /**
     * Only a successful contents result opens the picker. On failure, the activity stays on its
     * spinner layout.
     */
    final ResultCallback<DriveApi.DriveContentsResult> contentsCallback = new ResultCallback<DriveApi.DriveContentsResult>() {
        @Override
        public void onResult(final DriveApi.DriveContentsResult result) {
            if (result.getStatus().isSuccess()) {
                openFilePicker();
            }
        }
    };

    /**
     * Shows an indeterminate spinner and builds, but does not show, the progress dialog. The
     * download listener shows it once a positive total arrives.
     */
    private void startDownload(final String fileName) {
        progressDialog = ProgressDialog.show(GoogleDrive.this, "", getString(ResourceIds.loadingMessage));
        progressView = new TransferProgressDialog(GoogleDrive.this, fileName, new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Cancelling clears driveId, then disconnects and reconnects, so onConnected opens
                // the picker again instead of finishing.
                if (pendingOpen != null) {
                    pendingOpen.cancel();

                    if (!isFinishing()) {
                        driveId = null;
                        apiClient.disconnect();
                        if (apiClient == null) {
                            final GoogleApiClient.Builder builder = new GoogleApiClient.Builder(GoogleDrive.this);
                            builder.addApi(Drive.API);
                            builder.addScope(Drive.SCOPE_FILE);
                            builder.addConnectionCallbacks(GoogleDrive.this);
                            builder.addOnConnectionFailedListener(GoogleDrive.this);
                            apiClient = builder.build();
                        }
                        apiClient.connect();
                    }
                }

                // Dismisses the progress dialog even when no open request exists yet.
                progressView.dismiss();
            }
        });
    }

    public void openFilePicker() {
        OpenFileActivityBuilder builder = Drive.DriveApi.newOpenFileActivityBuilder();

        builder.setMimeType(this.mimeTypes);

        // The intent sender is built from the connected client, so this needs a live connection,
        // which onConnected provides. A send failure is only logged.
        IntentSender intentSender = builder.build(apiClient);
        try {
            startIntentSenderForResult(intentSender, REQUEST_CODE_OPENER, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    public void createNewContents() {
        // Asks for fresh drive contents and uses their success purely as the signal to open the
        // picker.
        Drive.DriveApi.newDriveContents(apiClient).setResultCallback(contentsCallback);
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_RESOLUTION:
                // A declined resolution ends the activity. An accepted one relies on onResume,
                // which runs after this result and reconnects the client.
                if (resultCode != RESULT_OK) {
                    setResult(RESULT_CANCELED, new Intent());
                    finish();
                }
                break;
            case REQUEST_CODE_OPENER:
                if (resultCode == RESULT_OK) {

                    // Setting driveId here, before any asynchronous step, keeps a reconnect from
                    // reopening the picker while the file is fetched.
                    driveId = data.getParcelableExtra(OpenFileActivityBuilder.EXTRA_RESPONSE_DRIVE_ID);
                    driveFile = driveId.asDriveFile();

                    final DriveFile.DownloadProgressListener listener = new DriveFile.DownloadProgressListener() {
                        @Override
                        public void onProgress(final long progress, final long total) {
                            // Computes a percentage from bytes. For example, 3000 of 12000 gives
                            // 25. This runs on the Drive callback thread, so showing dialogs is
                            // posted to the UI thread.
                            GoogleDrive.this.progressView.updateProgress((int) ((double) progress / (double) total * 100), progress, total);

                            // Swap the waiting dialog for the progress view once the total size is known
                            if (total > 0) {
                                GoogleDrive.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        GoogleDrive.this.progressDialog.dismiss();
                                        GoogleDrive.this.progressView.show();
                                    }
                                });
                            }
                        }
                    };

                    // Metadata is fetched first because both the saved file's name and the size
                    // check come from it. A failed lookup does nothing further.
                    driveFile.getMetadata(apiClient).setResultCallback(new ResultCallback<DriveResource.MetadataResult>() {
                        @Override
                        public void onResult(final DriveResource.MetadataResult result) {
                            if (result != null && result.getStatus().isSuccess()) {
                                GoogleDrive.this.fileName = result.getMetadata().getTitle();
                                // The spinner is shown before the size check. In the too-large
                                // branch it is dismissed before the activity finishes.
                                startDownload(GoogleDrive.this.fileName);

                                result.getMetadata().getFileExtension();
                                // Reads the size from the Drive metadata, before any content is
                                // downloaded.
                                final long size = result.getMetadata().getFileSize();
                                // Same parsing as the Dropbox picker. For example, "1048576"
                                // rejects files of 1048576 bytes or more, while "unlimited"
                                // accepts any size.
                                final long maxFileSizeLong = maxFileSize.equalsIgnoreCase("UNLIMITED") ? Long.MAX_VALUE : Long.parseLong(maxFileSize);

                                if (size < maxFileSizeLong) {
                                    // Opens the file read-only with the progress listener and
                                    // keeps the pending result so that cancel can stop it.
                                    pendingOpen = driveFile.open(apiClient, DriveFile.MODE_READ_ONLY, listener);

                                    pendingOpen.setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
                                        @Override
                                        public void onResult(DriveApi.DriveContentsResult result) {
                                            // Both dialogs are closed before the outcome is
                                            // handled, so neither outlives a success or a failure.
                                            progressView.dismiss();
                                            progressDialog.dismiss();
                                            if (result.getStatus().isSuccess()) {
                                                try {
                                                    final InputStream inputStream = result.getDriveContents().getInputStream();
                                                    try {
                                                        // Writes the whole stream to a temporary file named
                                                        // after the Drive title. The stream is closed even
                                                        // if the write throws.
                                                        ImageCaptureHelper.writeStreamToTempFile(inputStream, GoogleDrive.this, GoogleDrive.this.fileName);
                                                    } finally {
                                                        inputStream.close();
                                                    }

                                                    final Intent intent = new Intent();
                                                    intent.putExtra("file_name", GoogleDrive.this.fileName);
                                                    GoogleDrive.this.setResult(RESULT_OK, intent);

                                                    GoogleDrive.this.finish();
                                                } catch (final IOException ex) {
                                                    // A write or close failure cancels the pick, with no
                                                    // error dialog.
                                                    ex.printStackTrace();
                                                    setResult(RESULT_CANCELED, new Intent());
                                                    GoogleDrive.this.finish();
                                                } finally {
                                                    // The contents are discarded on every path after a
                                                    // successful open, including after an IOException.
                                                    result.getDriveContents().discard(apiClient);
                                                }
                                            } else {
                                                // On a failed open, an error dialog is shown.
                                                // Confirming it clears driveId and reconnects, so
                                                // the picker appears again.
                                                DialogHelper.showErrorDialogWithListener(GoogleDrive.this, GoogleDrive.this.getString(ResourceIds.downloadFailedMessage), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(final DialogInterface dialog, final int which) {
                                                        driveId = null;
                                                        apiClient.disconnect();
                                                        if (apiClient == null) {
                                                            final GoogleApiClient.Builder builder = new GoogleApiClient.Builder(GoogleDrive.this);
                                                            builder.addApi(Drive.API);
                                                            builder.addScope(Drive.SCOPE_FILE);
                                                            builder.addConnectionCallbacks(GoogleDrive.this);
                                                            builder.addOnConnectionFailedListener(GoogleDrive.this);
                                                            apiClient = builder.build();
                                                        }
                                                        apiClient.connect();
                                                    }
                                                });
                                            }
                                        }
                                    });
                                } else {
                                    // Only the spinner is showing at this point, because the
                                    // progress dialog appears only once a download reports
                                    // progress.
                                    progressDialog.dismiss();
                                    GoogleDrive.this.showToast(GoogleDrive.this.getString(ResourceIds.fileTooLargeMessage));
                                    setResult(RESULT_CANCELED, new Intent());
                                    GoogleDrive.this.finish();
                                }
                            }
                        }
                    });
                } else {
                    // Backing out of the picker cancels the whole activity.
                    setResult(RESULT_CANCELED, new Intent());
                    finish();
                }
                break;
            default:
                // Any other request code also ends the activity with RESULT_CANCELED.
                setResult(RESULT_CANCELED, new Intent());
                finish();
                break;
        }
    }

    /**
     * Every connect, including those made from onResume, ends up here and reopens the picker
     * unless a chosen file is being fetched.
     */
    @Override
    public void onConnected(Bundle bundle) {
        // A null driveId means no file is being fetched, so a connection leads to the picker.
        if (driveId == null) {
            createNewContents();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Without a resolution, the Play Services error dialog is shown and the activity stays
        // open on its spinner.
        if (!result.hasResolution()) {
            GoogleApiAvailability.getInstance().getErrorDialog(this, result.getErrorCode(), 0).show();
            return;
        }
        try {
            // The literal 1 equals REQUEST_CODE_RESOLUTION, so the outcome is handled by that case
            // in onActivityResult.
            result.startResolutionForResult(this, 1);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.maxFileSize = getIntent().getStringExtra("max_file_size");
        // The only content is a centred 100×100-pixel progress bar, visible until the picker or a
        // dialog covers it.
        final RelativeLayout layout = new RelativeLayout(this);
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(new ProgressBar(this), layoutParams);
        this.setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFinishing()) {
            // The client is built once and reused. Later resumes only reconnect it if it is not
            // already connected.
            if (apiClient == null) {
                final GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
                builder.addApi(Drive.API);
                builder.addScope(Drive.SCOPE_FILE);
                builder.addConnectionCallbacks(this);
                builder.addOnConnectionFailedListener(this);
                apiClient = builder.build();
            }
            if (!apiClient.isConnected()) {
                apiClient.connect();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnecting here is what makes every later resume reconnect and trigger onConnected.
        if (apiClient != null) {
            apiClient.disconnect();
        }
    }
}
