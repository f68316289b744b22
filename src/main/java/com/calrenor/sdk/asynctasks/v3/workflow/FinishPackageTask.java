/*
 * Sends a finish request for a package. After a 200 response it either tells a PendingViewer that
 * signing is complete or chains a ClosePackageTask for the same package ID. The progress dialog is
 * created in the constructor rather than in onPreExecute, so it appears as soon as the task is
 * built and stays up until onPostExecute. The chained close then finishes the activity with a
 * package_shared result.
 */
package com.calrenor.sdk.asynctasks.v3.workflow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.calrenor.common.ResourceIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.workflow.ClosePackage;
import com.calrenor.sdk.apis.v3.workflow.FinishPackage;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

public class FinishPackageTask extends CommonAsyncTask<FinishPackage, Void, Response> {

    private Activity activity;
    private ProgressDialog progressDialog;
    private FinishPackage request;

    public FinishPackageTask(Activity activity) {
        super(activity);
        this.activity = activity;
        // No dialog is shown for a null or finishing activity, and progressDialog then stays null,
        // which onPostExecute checks for.
        if (activity != null && !activity.isFinishing()) {
            progressDialog = ProgressDialog.show(activity, "",
                    activity.getString(ResourceIds.progress_message));
        }
        setLogMsg(BitmapUtils.formatTaskName(this.getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Response doInBackground(FinishPackage... finishPackages) {
        request = finishPackages[0];
        return request.send();
    }

    @Override
    protected void onPostExecute(final Response response) {
        super.onPostExecute(response);
        // The dialog is not shown when the activity was already finishing
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (response != null && response.getStatusCode() == 200) {
            if (activity instanceof PendingViewer) {
                ((PendingViewer) activity).completeSignedAction();
            } else {
                ClosePackage cp = new ClosePackage(request.getPackageID());
                ClosePackageTask closePackageTask = new ClosePackageTask(activity);
                // THREAD_POOL_EXECUTOR lets the close request run in parallel instead of queuing
                // on the default serial executor.
                closePackageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cp);
            }
        }
    }
}
