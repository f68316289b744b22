package com.calrenor.sdk.asynctasks.v3.documents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.calrenor.common.ResourceIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.ApproveDocument;
import com.calrenor.sdk.apis.v3.workflow.ClosePackage;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.asynctasks.v3.workflow.ClosePackageTask;

/**
 * Approve the current document
 */
public class ApproveDocumentTask extends CommonAsyncTask<ApproveDocument, Void, Response> {

    private Activity activity;
    private ApproveDocument request;
    private ProgressDialog dialog;

    public ApproveDocumentTask(Activity activity) {
        super(activity);
        this.activity = activity;
        setLogMsg(BitmapUtils.formatTaskName(this.getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Shown here and dismissed in onPostExecute before any status check, so it closes on null
        // and failed responses too.
        dialog = ProgressDialog.show(activity, "", activity.getString(ResourceIds.loading));
    }

    @Override
    protected Response doInBackground(ApproveDocument... params) {
        request = params[0];
        return request.send();
    }

    @Override
    protected void onPostExecute(Response result) {
        super.onPostExecute(result);
        dialog.dismiss();
        if(result == null) return;
        // Only status 200 counts as approved. A PendingViewer completes the flow itself. From any
        // other activity the package is closed next by ClosePackageTask, using the package ID of
        // the request kept in doInBackground.
        if(result.getStatusCode() == 200){
            if(activity instanceof PendingViewer)
                ((PendingViewer)activity).completeReviewedAction();
            else{
                Toast.makeText(activity, activity.getString(ResourceIds.documentApproved), Toast.LENGTH_LONG).show();
                ClosePackage cp = new ClosePackage(request.getPackageID());
                new ClosePackageTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cp);
            }
        }
    }
}
