package com.calrenor.sdk.asynctasks.v3.documents;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.common.ResourceIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.VerificationList;
import com.calrenor.sdk.apis.v3.documents.DocumentVerification;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationListResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

/**
 * get Document verification
 */

public class DocumentVerificationTask extends CommonAsyncTask<DocumentVerification, Void, VerificationListResponse> {

    private Activity activity;
    private DocumentVerification request;
    private ProgressDialog dialog;

    public DocumentVerificationTask(Activity activity) {
        super(activity);
        this.activity = activity;
        // The dialog is shown on construction rather than in onPreExecute. The task must therefore
        // be built on the UI thread, and it must be executed for the dialog to be dismissed.
        dialog = ProgressDialog.show(activity, "", activity.getString(ResourceIds.loading));
        setLogMsg(BitmapUtils.formatTaskName(this.getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected VerificationListResponse doInBackground(DocumentVerification... params) {
        request = params[0];
        return (VerificationListResponse) request.send();
    }

    @Override
    protected void onPostExecute(VerificationListResponse result) {
        super.onPostExecute(result);
        // Dismissed before the result is handed over, null included. The activity must be a
        // VerificationList.
        dialog.dismiss();
        ((VerificationList) activity).showVerifications(result);
    }
}
