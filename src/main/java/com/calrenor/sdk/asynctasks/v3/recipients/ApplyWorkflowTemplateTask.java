/*
 * Applies a workflow template on a worker thread behind a progress dialog. Whatever response comes
 * back, including null or an error status, is passed to the Templates activity's finishWithResult.
 */
package com.calrenor.sdk.asynctasks.v3.recipients;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.common.ResourceIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.Templates;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.recipients.ApplyWorkflowTemplate;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

public class ApplyWorkflowTemplateTask extends CommonAsyncTask<ApplyWorkflowTemplate,Void,Response> {
    private Activity activity;

    private ProgressDialog dialog;

    private ApplyWorkflowTemplate request;

    /**
     * The activity must be a Templates instance, since onPostExecute casts to it without checking.
     */
    public ApplyWorkflowTemplateTask(Activity activity) {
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
    protected Response doInBackground(ApplyWorkflowTemplate... params) {
        request = params[0];
        return request.send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        // Dismissed before the hand-off, so the dialog is gone whether or not finishWithResult
        // closes the screen.
        dialog.dismiss();
        ((Templates)activity).finishWithResult(response);
    }
}
