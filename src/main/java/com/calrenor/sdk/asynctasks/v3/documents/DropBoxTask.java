package com.calrenor.sdk.asynctasks.v3.documents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;
import com.calrenor.common.ResourceIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.dropbox.DropBoxClientHolder;
import com.calrenor.sdk.activities.DropBox;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

public class DropBoxTask extends CommonAsyncTask<String, Void, ListFolderResult> {

    /**
     * Keys in the private "CalreNor" preferences. Both are set to null when the session is
     * dropped.
     */
    private final String DROP_BOX_ACCESS_TOKEN = "dropbox_access-token";
    private final String DROP_BOX_USER_ID = "dropbox_user-id";
    private Activity activity;
    private DbxClientV2 dbxClient;
    private ProgressDialog dialog;

    public DropBoxTask(Activity activity, DbxClientV2 dbxClient) {
        super(activity);
        this.activity = activity;
        this.dbxClient = dbxClient;
        setLogMsg(BitmapUtils.formatTaskName(this.getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        dialog = ProgressDialog.show(activity, "", activity.getString(ResourceIds.loading));
    }

    @Override
    protected ListFolderResult doInBackground(String... params) {

        try {
            return dbxClient.files().listFolder(params[0]);
        } catch (DbxException e) {
            e.printStackTrace();
        }

        // Listing failed: drop the stored Dropbox session
        DropBoxClientHolder.clearClient();
        // Reached only when the call above threw DbxException. commit() writes synchronously, so
        // the cleared token and user ID are stored before onSessionExpired runs.
        SharedPreferences sp = activity.getSharedPreferences("CalreNor", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(DROP_BOX_ACCESS_TOKEN, null);
        edit.putString(DROP_BOX_USER_ID, null);
        edit.commit();

        // Cleared before returning null, so the base class's onPostExecute sees the flag off for
        // this failure.
        isResponseDialogWillShow = false;
        ((DropBox)activity).startAuth();

        return null;
    }

    @Override
    protected void onPostExecute(ListFolderResult result) {
        super.onPostExecute(result);
        // Guards against the dialog being absent or already closed.
        if(dialog != null && dialog.isShowing())
            dialog.dismiss();

        // Folder contents are shown only if the flag is still set after the base handler has run.
        if(isProcessWillContinue)
            ((DropBox)activity).showFolderResult(result);
    }
}
