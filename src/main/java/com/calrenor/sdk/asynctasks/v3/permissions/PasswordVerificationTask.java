/*
 * Checks a password against the server off the UI thread and steers the signing screen by the
 * outcome. The shared PendingViewer.packageIdArg is cleared on every completion and set to the
 * submitted password only on a 200 status. Any other status reopens the password dialog.
 */
package com.calrenor.sdk.asynctasks.v3.permissions;

import android.app.ProgressDialog;

import com.calrenor.common.ResourceIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.PackageSigningActivity;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.permissions.PasswordVerificationRequest;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

public class PasswordVerificationTask extends CommonAsyncTask<PasswordVerificationRequest, Void, Response> {
    private PasswordVerificationRequest request;

    private PackageSigningActivity activity;

    private ProgressDialog dialog;

    public PasswordVerificationTask(PackageSigningActivity activity) {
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
    protected Response doInBackground(PasswordVerificationRequest... params) {
        request = params[0];
        return request.send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        dialog.dismiss();
        // Cleared before the null check, so a null response also leaves the field null.
        PendingViewer.packageIdArg = null;
        if (response == null)
            return;

        if (response.getStatusCode() != 200) {
            ((PendingViewer) activity).showPasswordDialog();
        } else {
            // The request kept by doInBackground is what makes the password still available here
            // on the UI thread.
            PendingViewer.packageIdArg = request.getPassword();
            // Read-only screens just refresh; others reload all document fields.
            if (activity.isReadOnly())
                ((PendingViewer) activity).refreshAfterSignature();
            else
                activity.fetchAllDocumentFields();
        }
    }
}
