/*
 * Sends a workflow permissions update off the UI thread, showing a progress dialog from
 * onPreExecute until onPostExecute. When the inherited isProcessWillContinue flag is set, the
 * response goes to the hosting activity through its PermissionsHandler callback. That callback
 * then decides what to do with the result.
 */
package com.calrenor.sdk.asynctasks.v3.recipients;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.common.ResourceIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.PermissionsHandler;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.recipients.UpdateWorkflowPermissions;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

public class UpdateWorkflowPermissionsTask extends CommonAsyncTask<UpdateWorkflowPermissions, Void, Response> {
    private Activity activity;
    private ProgressDialog dialog;
    private UpdateWorkflowPermissions request;

    public UpdateWorkflowPermissionsTask(Activity activity) {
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
    protected Response doInBackground(UpdateWorkflowPermissions... workflowPermissions) {
        request = workflowPermissions[0];
        return request.send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        dialog.dismiss();
        // The activity given to the constructor must implement PermissionsHandler, or this cast
        // throws ClassCastException. No status code is checked here, so the response is passed on
        // as received.
        if (isProcessWillContinue) {
            PermissionsHandler permissionsHandler = (PermissionsHandler) activity;
            permissionsHandler.onPermissionsUpdated(response);
        }
    }
}
