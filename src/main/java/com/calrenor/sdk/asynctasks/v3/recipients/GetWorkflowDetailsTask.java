/*
 * Fetches a workflow's details on a worker thread, then either feeds them to the package preparer
 * or opens a viewer chosen by workflow status. A progress dialog is shown only when
 * setDialogShow(true) was called before execute, or when a PackagePreparer has pendingRefresh set.
 * On a 200 response, draft workflows open DraftViewer with request code 17 and all other statuses
 * open PendingViewer with request code 18. Each launch carries the response under
 * workflow_details.
 */
package com.calrenor.sdk.asynctasks.v3.recipients;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.calrenor.common.ResourceIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.DraftViewer;
import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.apis.v3.recipients.GetWorkflowDetails;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

public class GetWorkflowDetailsTask extends CommonAsyncTask<GetWorkflowDetails, Void, GetWorkflowDetailsResponse> {
    private Activity activity;

    private ProgressDialog progressDialog;

    private GetWorkflowDetails request;
    /**
     * Must be set through setDialogShow before execute, because onPreExecute reads it once.
     */
    private boolean isDialogShow=false;

    public GetWorkflowDetailsTask(Activity activity) {
        super(activity);
        this.activity = activity;
        setLogMsg(BitmapUtils.formatTaskName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // With isDialogShow false, a PackagePreparer waiting on pendingRefresh still gets the
        // dialog; other activities run without one, leaving progressDialog null.
        if (isDialogShow)
            progressDialog = ProgressDialog.show(activity, "", activity.getString(ResourceIds.progressMessage));
        else if (activity instanceof PackagePreparer && ((PackagePreparer)activity).pendingRefresh)
            progressDialog = ProgressDialog.show(activity, "", activity.getString(ResourceIds.progressMessage));
    }

    public void setDialogShow(boolean dialogShow) {
        isDialogShow = dialogShow;
    }

    @Override
    protected GetWorkflowDetailsResponse doInBackground(GetWorkflowDetails... params) {
        request = params[0];
        return (GetWorkflowDetailsResponse) request.send();
    }

    @Override
    protected void onPostExecute(GetWorkflowDetailsResponse response) {
        super.onPostExecute(response);

        // Skips dismissal if no dialog was created, it is already gone, or the activity was
        // destroyed.
        if (progressDialog != null)
            if (progressDialog.isShowing() && !activity.isDestroyed())
                progressDialog.dismiss();
        if (response == null || response.getStatusCode() != 200) return;

        if (activity instanceof PackagePreparer) {
            ((PackagePreparer) activity).onWorkflowDetailsLoaded(response);
        } else {
            // Any status other than the exact string DRAFT, including a different letter case,
            // goes to the default branch.
            String workflowStatus = response.getWorkflow().getWorkflowStatus();

            switch (workflowStatus) {
                case "DRAFT":
                    Intent intent = new Intent(activity, DraftViewer.class);
                    intent.putExtra("workflow_details", response);
                    activity.startActivityForResult(intent, 17);
                    break;

                default:
                    Intent pendingViewerIntent = new Intent(activity, PendingViewer.class);
                    pendingViewerIntent.putExtra("workflow_details", response);
                    activity.startActivityForResult(pendingViewerIntent, 18);
                    break;
            }
        }
    }
}
