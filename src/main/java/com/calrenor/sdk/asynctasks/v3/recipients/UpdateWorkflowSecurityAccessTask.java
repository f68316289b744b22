/*
 * Sends a workflow security access update off the UI thread, showing a progress dialog from
 * onPreExecute until onPostExecute. When the inherited isProcessWillContinue flag is set, the
 * response goes to the hosting activity through its SecurityAccessController callback. That
 * callback then decides how to use the result.
 */
package com.calrenor.sdk.asynctasks.v3.recipients;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.common.ResourceIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.SecurityAccessController;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.recipients.UpdateWorkflowSecurityAccess;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

public class UpdateWorkflowSecurityAccessTask extends CommonAsyncTask<UpdateWorkflowSecurityAccess, Void, Response> {
    private ProgressDialog dialog;
    private Activity activity;
    private UpdateWorkflowSecurityAccess request;

    public UpdateWorkflowSecurityAccessTask(Activity activity) {
        super(activity);
        this.activity = activity;
        setLogMsg(BitmapUtils.formatTaskName(this.getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = ProgressDialog.show(activity, "", activity.getString(ResourceIds.progress_message));
    }

    @Override
    protected Response doInBackground(UpdateWorkflowSecurityAccess... workflowSecurityAccesses) {
        request = workflowSecurityAccesses[0];
        return request.send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        dialog.dismiss();
        // The activity given to the constructor must implement SecurityAccessController, or this
        // cast throws ClassCastException. onUpdateSuccess receives the response with no status
        // check in this class.
        if (isProcessWillContinue) {
            SecurityAccessController securityAccessController = (SecurityAccessController) activity;
            securityAccessController.onUpdateSuccess(response);
        }
    }
}
