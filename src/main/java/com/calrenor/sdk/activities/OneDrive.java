package com.calrenor.sdk.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.DefaultClientConfig;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.extensions.OneDriveClient;
import com.calrenor.R;
import com.calrenor.adapters2.FileListAdapter;
import com.calrenor.cloud.UploadTask;
import com.calrenor.common.AppPreferences;
import com.calrenor.common.LayoutIds;
import com.calrenor.common.ResourceIds;
import com.calrenor.common.ViewIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.common.util.DialogHelper;
import com.calrenor.fragments2.TransferProgressDialog;
import com.calrenor.sdk.helper.ImageCaptureHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Activity that signs in to OneDrive, browses its folders and downloads one chosen document with
 * UploadTask. On success it returns RESULT_OK with the local file name under "file_name".
 */
public class OneDrive extends BaseActivity {
    private ListView listView;
    private TextView emptyView;
    private FileListAdapter adapter;
    private List<Item> items = new ArrayList<>();
    private IOneDriveClient client;
    /**
     * Holds the parent folder ids. Entering a folder pushes one and each back press pops one,
     * until the stack is empty and back leaves the activity.
     */
    private Stack<String> folderStack = new Stack<>();
    private String currentId = "root";
    /**
     * "UNLIMITED" (any case) or a decimal byte count, from the "max_file_size" extra.
     */
    private String maxFileSize;
    private File file;
    private TransferProgressDialog progressView;
    private UploadTask uploadTask;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same screen as the Dropbox picker: toolbar, file list and empty text.
        setContentView(LayoutIds.activityDropbox);
        final Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(R.string.one_drive_title));
        setupToolbar(toolbar);
        applyToolbarColors(toolbar);
        maxFileSize = getIntent().getStringExtra("max_file_size");
        emptyView = (TextView) findViewById(ViewIds.emptyText);
        listView = (ListView) findViewById(ViewIds.fileList);
        adapter = new FileListAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openItem(items.get(position));
            }
        });

        new OneDriveClient.Builder().fromConfig(DefaultClientConfig.createWithAuthenticator(new MSAAuthenticator() {
            @Override
            public String getClientId() {
                return "YOUR_ONEDRIVE_CLIENT_ID";
            }

            @Override
            public String[] getScopes() {
                return new String[]{"onedrive.readwrite", "onedrive.appfolder", "wl.offline_access"};
            }
        })).loginAndBuildClient(this, new ICallback<IOneDriveClient>() {
            @Override
            public void success(IOneDriveClient result) {
                client = result;
                // While the flag is set, OneDriveLogin.login signs this session out again.
                AppPreferences.saveBoolean("key_one_drive_login", true);
                loadFolder(currentId);
            }

            @Override
            public void failure(ClientException e) {
                DialogHelper.showErrorDialog(OneDrive.this, e.getMessage());
            }
        });
    }

    public void loadFolder(String id) {
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(ResourceIds.loadingMessage));
        client.getDrive().getItems(id).buildRequest().expand("children").get(new ICallback<Item>() {
            @Override
            public void success(Item result) {
                progressDialog.dismiss();
                items = result.children.getCurrentPage();
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                listView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void failure(ClientException e) {
                progressDialog.dismiss();
                DialogHelper.showErrorDialog(OneDrive.this, e.getMessage());
            }
        });
    }

    /**
     * A folder is entered. A file is checked against maxFileSize as in the Dropbox picker, and
     * only documents are downloaded.
     */
    private void openItem(Item item) {
        if (item.folder != null) {
            folderStack.push(currentId);
            currentId = item.id;
            loadFolder(currentId);
            return;
        }
        final long maxFileSizeLong = maxFileSize.equalsIgnoreCase("UNLIMITED") ? Long.MAX_VALUE : Long.parseLong(maxFileSize);
        if (item.size < maxFileSizeLong) {
            if (BitmapUtils.isDocumentFile(item.name)) {
                download(item);
            }
        } else {
            showToast(getString(ResourceIds.fileTooLargeMessage));
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
    }

    private void download(Item item) {
        file = ImageCaptureHelper.getImageFile(this, item.name);
        progressView = new TransferProgressDialog(this, item.name, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadTask.cancel(true);
                progressView.dismiss();
            }
        });
        progressView.show();
        uploadTask = new UploadTask(this, item.getRawObject().get("@content.downloadUrl").getAsString(), file, item.size);
        uploadTask.execute();
    }

    /**
     * Called by UploadTask when the download ends.
     */
    public void finishDownload(boolean failed) {
        progressView.dismiss();
        if (failed) {
            DialogHelper.showErrorDialog(this, getString(ResourceIds.downloadFailedMessage));
        } else {
            Intent intent = new Intent();
            intent.putExtra("file_name", file.getName());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public void updateProgress(long percentage, long bytesRead, long totalBytes) {
        progressView.updateProgress(percentage, bytesRead, totalBytes);
    }

    @Override
    public void onBackPressed() {
        // Back pops one folder level and reloads it. The activity closes only at the root.
        if (!folderStack.empty()) {
            currentId = folderStack.pop();
            loadFolder(currentId);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
