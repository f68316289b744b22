/*
 * Sends a document submission off the UI thread behind a progress dialog, then reacts to the
 * result on the UI thread. The request is stored in doInBackground so that onPostExecute can read
 * its package ID afterwards. On a 200 status, a PendingViewer host is told to complete its edited
 * action. Any other host gets a toast and a ClosePackageTask that closes the same package.
 */
package com.calrenor.sdk.asynctasks.v3.documents;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.calrenor.common.ResourceIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.PackageSigningActivity;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.SubmitDocument;
import com.calrenor.sdk.apis.v3.workflow.ClosePackage;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.asynctasks.v3.workflow.ClosePackageTask;

/**
 * <p>This asynctask submits a document and closes its package on success</p>
 *
 */
public class SubmitDocumentTask extends CommonAsyncTask<SubmitDocument, Void, Response> {

    /**
     * Set in doInBackground and read in onPostExecute for the package ID; AsyncTask runs the two
     * in that order.
     */
    private SubmitDocument request;
    private PackageSigningActivity activity;
    private ProgressDialog dialog;

    public SubmitDocumentTask(PackageSigningActivity activity) {
        super(activity);
        this.activity = activity;
        setLogMsg(BitmapUtils.formatTaskName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog has an empty title and stays up until onPostExecute dismisses it.
        dialog = ProgressDialog.show(activity, "",
                activity.getString(ResourceIds.progressMessage), false);
    }

    @Override
    protected Response doInBackground(SubmitDocument... request) {
        this.request = request[0];
        return this.request.send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        dialog.dismiss();
        // A null response skips both the completion callback and the package close; the dialog is
        // already gone by this point.
        if (response == null)
            return;
        if (response.getStatusCode() == 200) {
            if (activity instanceof PendingViewer)
                ((PendingViewer) activity).completeEditedAction();
            else {
                activity.showToast(activity.getString(ResourceIds.submittedMessage));
                final ClosePackage cp = new ClosePackage(request.getPackageID());
                // THREAD_POOL_EXECUTOR lets the close request run in parallel instead of queuing
                // behind other tasks on AsyncTask's default serial executor.
                new ClosePackageTask(activity).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, cp);
            }
        }
    }
}
