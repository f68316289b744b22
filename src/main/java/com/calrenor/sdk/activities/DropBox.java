/*
 * Lets the user browse a Dropbox account folder by folder and download one document into a local
 * file, then returns that file's name to the caller. onCreate reads the "max_file_size" limit,
 * starts OAuth when no access token is stored, and binds the list to a shared entries list that
 * showFolderResult refills from a listing result. loadFolder fetches a listing through a
 * DropBoxTask, and folderStack records parent paths so that Back walks up the tree before leaving.
 * A tapped file that passes the size and document checks is streamed on a background thread behind
 * a cancelable progress dialog, and the activity finishes with RESULT_OK and a "file_name" extra.
 */
package com.calrenor.sdk.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.calrenor.common.LayoutIds;
import com.calrenor.common.MenuResources;
import com.calrenor.common.ResourceIds;
import com.calrenor.common.ViewIds;
import com.calrenor.adapters2.DropboxFileAdapter;
import com.calrenor.appstate.CryptoHelper;
import com.calrenor.dropbox.DropBoxAuthHelper;
import com.calrenor.dropbox.DropBoxClientHolder;
import com.calrenor.dropbox.FileDownloader;
import com.calrenor.fragments2.TransferProgressDialog;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.common.util.DialogHelper;
import com.calrenor.sdk.asynctasks.v3.documents.DropBoxTask;
import com.calrenor.sdk.helper.ImageCaptureHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Stack;

public class DropBox extends BaseActivity {
    private ListView listView;
    private DropboxFileAdapter adapter;
    /**
     * Holds the paths of parent folders. A path is pushed when a folder is opened and popped by
     * Back; an empty stack means the root listing is shown.
     */
    private Stack<String> folderStack;
    /**
     * Makes startAuth launch OAuth at most once per activity instance. It is cleared only after
     * the launch call returns normally.
     */
    private boolean authPending = true;
    private DropBoxAuthHelper authHelper;
    /**
     * Holds the raw limit from the intent. It is either "UNLIMITED" in any letter case or a
     * decimal byte count, and it is parsed only when a file is tapped.
     */
    private String maxFileSize;
    private TextView emptyView;
    private TransferProgressDialog progressView;
    private FileDownloader downloader;
    /**
     * Set by the cancel button, so the exception that the cancelled download raises is not
     * reported as an error.
     */
    private boolean cancelled;
    /**
     * The empty string is the Dropbox API's path for the account root.
     */
    private String currentPath = "";
    /**
     * Backing list shared with the adapter. It is mutated in place so that notifyDataSetChanged
     * shows the new contents.
     */
    private ArrayList<Metadata> entries;

    /**
     * Shows an indeterminate spinner and builds, but does not show, the progress dialog. It then
     * downloads on a new thread and, on success, sets the result and finishes from that thread.
     */
    private void downloadFile(final FileMetadata metadata, final File file) {
        final ProgressDialog progressDialog = ProgressDialog.show(DropBox.this, "", getString(ResourceIds.loadingMessage));

        this.progressView = new TransferProgressDialog(DropBox.this, file.getName(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Sets the flag before cancelling so that the catch block sees it and skips
                    // the error dialog.
                    DropBox.this.cancelled = true;
                    DropBox.this.downloader.cancel();
                    DropBox.this.progressView.dismiss();
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    // The downloader writes into out and reports progress from the download
                    // thread, not the UI thread.
                    DropBox.this.downloader = new FileDownloader(metadata.getSize(), out, new FileDownloader.ProgressListener() {
                        @Override
                        public void onProgress(final long progress, final long total) {
                            // Computes a percentage from bytes. For example, 512 of 2048 gives
                            // (512 / 2048) * 100 = 25. A total of zero would divide by zero in
                            // double arithmetic before the cast.
                            DropBox.this.progressView.updateProgress((int) ((double) progress / (double) total * 100), progress, total);

                            // Swap the waiting dialog for the progress view once the total size is known
                            if (total > 0) {
                                // This posts for every callback with a positive total, not just
                                // the first, so dismiss and show repeat during the transfer.
                                DropBox.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        DropBox.this.progressView.show();
                                    }
                                });
                            }
                        }
                    });

                    // Fetches the exact revision at the lowercase path and blocks this thread
                    // until the content has been written to out.
                    DropBoxClientHolder.getClient().files().download(metadata.getPathLower(), metadata.getRev()).download(downloader);

                    final Intent intent = new Intent();
                    intent.putExtra("file_name", file.getName());
                    DropBox.this.setResult(RESULT_OK, intent);
                    DropBox.this.finish();
                } catch (final Exception ex) {

                    if (DropBox.this != null && !DropBox.this.isDestroyed() && !DropBox.this.isFinishing()) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    ex.printStackTrace();

                    // A cancelled download also lands here, so the flag decides whether the user
                    // sees a failure.
                    if (!DropBox.this.cancelled) {
                        DropBox.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogHelper.showErrorDialog(DropBox.this, DropBox.this.getString(ResourceIds.downloadFailedMessage));
                            }
                        });
                    }
                } finally {
                    // Runs on success, failure and cancel alike, so the progress dialog is always
                    // dismissed and the stream closed.
                    DropBox.this.progressView.dismiss();
                    if (out != null) {
                        try {
                            out.close();
                        } catch (final Exception closeEx) {
                            closeEx.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    private void setupListView() {
        this.listView = (ListView) findViewById(ViewIds.fileList);
        adapter = new DropboxFileAdapter(this, entries);
        listView.setAdapter(adapter);

        // A tapped folder pushes the current path and loads the child. A tapped file is checked
        // against the size limit and the document-type test.
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (DropBox.this.entries.get(position) instanceof FolderMetadata) {
                    DropBox.this.folderStack.push(currentPath);
                    currentPath = DropBox.this.entries.get(position).getPathLower();
                    DropBox.this.loadFolder(DropBox.this.currentPath);
                } else {
                    final FileMetadata metadata = (FileMetadata) DropBox.this.entries.get(position);
                    // "UNLIMITED" maps to Long.MAX_VALUE; "5242880" maps to 5242880. Because the
                    // comparison below is strict, a file of exactly 5242880 bytes counts as too
                    // large. Any other text makes parseLong throw.
                    final long maxFileSizeLong = maxFileSize.equalsIgnoreCase("UNLIMITED") ? Long.MAX_VALUE : Long.parseLong(maxFileSize);
                    if (metadata.getSize() < maxFileSizeLong) {
                        // A file that fails the document test gets no response and the list stays
                        // open.
                        if (BitmapUtils.isDocumentFile(metadata.getName())) {
                            final File file = ImageCaptureHelper.getImageFile(DropBox.this, metadata.getName());
                            DropBox.this.downloadFile(metadata, file);
                        }
                    } else {
                        // An oversized file ends the whole picker with RESULT_CANCELED after a
                        // toast.
                        showToast(getString(ResourceIds.fileTooLargeMessage));
                        DropBox.this.setResult(RESULT_CANCELED, new Intent());
                        DropBox.this.finish();
                    }
                }
            }
        });
    }

    @Override
    public boolean onHomePressed() {
        this.onBackPressed();
        return true;
    }

    public String getCurrentPath() {
        return this.currentPath;
    }

    public void loadFolder(String path) {
        // Uses the thread-pool executor, so listings requested in quick succession can run at the
        // same time.
        new DropBoxTask(DropBox.this, DropBoxClientHolder.getClient()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{path});
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // While the stack holds parents, Back reloads the previous folder instead of closing. At
        // the root, the default behaviour closes the activity.
        if (!this.folderStack.empty()) {
            this.currentPath = this.folderStack.pop();
            this.loadFolder(this.currentPath);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.authHelper = new DropBoxAuthHelper(this);
        this.setContentView(LayoutIds.activityDropbox);

        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        final Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        toolbar.setTitle(this.getString(ResourceIds.dropboxTitle));
        this.setupToolbar(toolbar);
        applyToolbarColors(toolbar);

        maxFileSize = getIntent().getStringExtra("max_file_size");

        entries = new ArrayList<>();

        this.folderStack = new Stack<>();
        this.emptyView = (TextView) findViewById(ViewIds.emptyText);

        // Launches OAuth only when no token is stored. The list is set up either way.
        if (!authHelper.hasAccessToken()) {
            startAuth();
        }

        setupListView();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(MenuResources.toolbarMenu, menu);
        // Hides the shared menu's filter action on this screen.
        final MenuItem filterItem = menu.findItem(ViewIds.actionFilter);
        filterItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onHomePressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Calls the auth helper on every resume, including when the user returns from the OAuth
        // screen.
        if (!isFinishing()) {
            authHelper.authenticate();
        }
    }

    public void startAuth() {
        try {
            if (authPending) {
                // Passes the value obtained by decrypting the stored string as the app key
                // argument. Any exception, including a decryption failure, is only logged and
                // leaves authPending true, so a later call tries again.
                Auth.startOAuth2Authentication(DropBox.this, CryptoHelper.getInstance().decrypt("0Wr1f7NN/apfErJ+yWuB2X4eYN3Cd8AnRR7CMWjeFw=="));
                authPending = false;
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showFolderResult(final ListFolderResult result) {
        // A null or empty result only swaps visibility: the old entries stay in the list, hidden
        // behind the empty view.
        if (result == null || result.getEntries() == null || result.getEntries().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // Clears and refills the list rather than replacing it, because the adapter holds this
            // same list.
            entries.clear();
            entries.addAll(result.getEntries());
            adapter.notifyDataSetChanged();
        }
    }
}
