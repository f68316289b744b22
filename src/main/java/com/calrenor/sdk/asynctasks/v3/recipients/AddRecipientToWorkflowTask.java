/*
 * Adds a recipient to a workflow on a worker thread behind a progress dialog, then reacts to a 200
 * status according to the activity's type. Contact and group lists close with RESULT_OK and no
 * data, while the package preparer only gets its pendingRefresh flag set.
 */
package com.calrenor.sdk.asynctasks.v3.recipients;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.common.ResourceIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.ContactList;
import com.calrenor.sdk.activities.GroupList;
import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.recipients.AddRecipientToWorkflow;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

public class AddRecipientToWorkflowTask extends CommonAsyncTask<AddRecipientToWorkflow, Void, Response> {
    private Activity activity;

    private ProgressDialog dialog;

    private AddRecipientToWorkflow request;

    public AddRecipientToWorkflowTask(Activity activity) {
        super(activity);
        this.activity = activity;
        setLogMsg(BitmapUtils.formatTaskName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = ProgressDialog.show(activity, "", activity.getString(ResourceIds.progressMessage));
    }

    @Override
    protected Response doInBackground(AddRecipientToWorkflow... params) {
        request = params[0];
        return request.send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        dialog.dismiss();
        // A null response or any non-200 status leaves the screen as it is.
        if (response == null) return;


        // Nothing reloads here for a PackagePreparer; the pendingRefresh flag it receives makes a
        // later GetWorkflowDetailsTask show its progress dialog.
        if (response.getStatusCode() == 200) {
            if (activity instanceof ContactList) {
                // The caller learns of success only through RESULT_OK; no intent data is attached.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } else if (activity instanceof GroupList) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } else if (activity instanceof PackagePreparer) {
                ((PackagePreparer) activity).pendingRefresh = true;
            }
        }
    }
}
