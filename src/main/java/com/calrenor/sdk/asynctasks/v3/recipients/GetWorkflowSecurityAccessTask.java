/*
 * Fetches a workflow's security access settings on a worker thread behind a progress dialog. Only
 * on a 200 status is the response passed to the activity's onSecurityAccessLoaded.
 */
package com.calrenor.sdk.asynctasks.v3.recipients;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.common.ResourceIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.SecurityAccessController;
import com.calrenor.sdk.apis.v3.recipients.GetWorkflowSecurityAccess;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowSecurityAccessResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

public class GetWorkflowSecurityAccessTask extends CommonAsyncTask<GetWorkflowSecurityAccess,Void,GetWorkflowSecurityAccessResponse>{
    private Activity activity;

    private ProgressDialog dialog;

    private GetWorkflowSecurityAccess request;

    /**
     * The activity must implement SecurityAccessController, since onPostExecute casts to it.
     */
    public GetWorkflowSecurityAccessTask(Activity activity) {
        super(activity);
        this.activity = activity;
        setLogMsg(BitmapUtils.formatTaskName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = ProgressDialog.show(activity,"",activity.getString(ResourceIds.progressMessage));
    }

    @Override
    protected GetWorkflowSecurityAccessResponse doInBackground(GetWorkflowSecurityAccess... params) {
        request = params[0];
        // The cast assumes send returns a GetWorkflowSecurityAccessResponse for this request.
        return (GetWorkflowSecurityAccessResponse) request.send();
    }

    @Override
    protected void onPostExecute(GetWorkflowSecurityAccessResponse response) {
        super.onPostExecute(response);
        // Dismissed first, so the dialog closes even when the response is then discarded.
        dialog.dismiss();

        // Null and non-200 responses end the task with no callback, so the activity is not told
        // that the load failed.
        if (response == null || response.getStatusCode() != 200) return;

        ((SecurityAccessController)activity).onSecurityAccessLoaded(response);
    }
}
