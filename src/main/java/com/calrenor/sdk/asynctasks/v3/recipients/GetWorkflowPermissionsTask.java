/*
 * Fetches a workflow's permissions on a worker thread behind a progress dialog. Only on a 200
 * status is the response handed to the activity's onPermissionsLoaded.
 */
package com.calrenor.sdk.asynctasks.v3.recipients;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.common.ResourceIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.PermissionsHandler;
import com.calrenor.sdk.apis.v3.recipients.GetWorkflowPermissions;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowPermissionsResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

public class GetWorkflowPermissionsTask extends CommonAsyncTask<GetWorkflowPermissions,Void,GetWorkflowPermissionsResponse>{
    private Activity activity;

    private ProgressDialog dialog;

    private GetWorkflowPermissions request;

    /**
     * The activity must implement PermissionsHandler, since onPostExecute casts to it.
     */
    public GetWorkflowPermissionsTask(Activity activity) {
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
    protected GetWorkflowPermissionsResponse doInBackground(GetWorkflowPermissions... params) {
        request = params[0];
        // Only the first argument is used; the cast assumes send returns a
        // GetWorkflowPermissionsResponse for this request.
        return (GetWorkflowPermissionsResponse) request.send();
    }

    @Override
    protected void onPostExecute(GetWorkflowPermissionsResponse response) {
        super.onPostExecute(response);
        dialog.dismiss();

        // A null response or any non-200 status is dropped, so the activity gets no callback at
        // all.
        if (response == null || response.getStatusCode() != 200) return;

        ((PermissionsHandler)activity).onPermissionsLoaded(response);
    }
}
