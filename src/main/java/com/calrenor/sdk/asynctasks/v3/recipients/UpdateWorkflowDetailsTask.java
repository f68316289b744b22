/*
 * Sends a workflow details update in the background behind a progress dialog, which stays up from
 * onPreExecute until onPostExecute. On a 200 response it reacts according to the hosting activity.
 * A WorkflowSelector shows a confirmation toast, returns RESULT_OK and finishes. A PackagePreparer
 * stays open and copies the sent message into its cached workflow details. Other activities, null
 * responses and other status codes only get the dialog dismissed.
 */
package com.calrenor.sdk.asynctasks.v3.recipients;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.calrenor.common.ResourceIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.activities.WorkflowSelector;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.recipients.UpdateWorkflowDetails;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

public class UpdateWorkflowDetailsTask extends CommonAsyncTask<UpdateWorkflowDetails, Void, Response> {
    private ProgressDialog dialog;
    private Activity activity;
    /**
     * Saved in doInBackground so onPostExecute can reuse the message that was sent.
     */
    private UpdateWorkflowDetails request;

    public UpdateWorkflowDetailsTask(Activity activity) {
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
    protected Response doInBackground(UpdateWorkflowDetails... requests) {
        request = requests[0];
        return request.send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        dialog.dismiss();
        if (response != null && response.getStatusCode() == 200) {
            if (activity instanceof WorkflowSelector) {
                Toast.makeText(activity, activity.getString(ResourceIds.workflow_updated), Toast.LENGTH_SHORT).show();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } else if (activity instanceof PackagePreparer) {
                PackagePreparer packageSigningActivity = (PackagePreparer) activity;
                // Updates the local workflow object in place, without fetching it again, and takes
                // the message from the request rather than from the response.
                packageSigningActivity.getWorkflowDetails().getWorkflow().setMessage(request.getMessage());
                Toast.makeText(activity, activity.getString(ResourceIds.workflow_message_updated), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
