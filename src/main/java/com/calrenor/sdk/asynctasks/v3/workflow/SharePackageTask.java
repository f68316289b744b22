/*
 * Shares a draft package from a DraftViewer, with a progress dialog shown from construction until
 * completion. On a 200 response it shows a confirmation toast and closes the package through a
 * ClosePackageTask with its default action. That task returns RESULT_OK with package_shared and
 * finishes the DraftViewer. A null or non-200 response only dismisses the dialog, leaving the
 * draft screen open.
 */
package com.calrenor.sdk.asynctasks.v3.workflow;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.calrenor.common.ResourceIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.DraftViewer;
import com.calrenor.sdk.apis.v3.workflow.ClosePackage;
import com.calrenor.sdk.apis.v3.workflow.SharePackage;
import com.calrenor.sdk.apis.v3.workflow.responses.SharePackageResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

public class SharePackageTask extends CommonAsyncTask<SharePackage, Void, SharePackageResponse> {
    private DraftViewer activity;
    private SharePackage request;
    private ProgressDialog progressDialog;

    public SharePackageTask(DraftViewer activity) {
        super(activity);
        this.activity = activity;
        // The dialog appears as soon as the task is constructed, before execute is called.
        progressDialog = ProgressDialog.show(activity,
                "",
                activity.getString(ResourceIds.progress_message));
        setLogMsg(BitmapUtils.formatTaskName(this.getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected SharePackageResponse doInBackground(SharePackage... sharePackages) {
        request = sharePackages[0];
        return (SharePackageResponse) request.send();
    }

    @Override
    protected void onPostExecute(SharePackageResponse response) {
        super.onPostExecute(response);
        progressDialog.dismiss();
        if (response != null && response.getStatusCode() == 200) {
            activity.showToast(activity.getString(ResourceIds.package_shared));
            // The package ID comes from the stored request, so the close targets the same package
            // that was shared.
            ClosePackage cp = new ClosePackage(request.getPackageID());
            ClosePackageTask closePackageTask = new ClosePackageTask(activity);
            closePackageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cp);
        }
    }
}
