/*
 * Sends a request for a document-opening one-time code on a worker thread and routes the result
 * back to the signing screen. A progress dialog covers the call. Afterwards a non-200 status
 * closes the screen with the server message as a result extra, while success shows the SMS code
 * dialog.
 */
package com.calrenor.sdk.asynctasks.v3.permissions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import com.calrenor.common.ResourceIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.PackageSigningActivity;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.apis.v3.permissions.DocumentOpeningOtp;
import com.calrenor.sdk.apis.v3.permissions.responses.OtpResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

public class DocumentOpeningOtpTask extends CommonAsyncTask<DocumentOpeningOtp, Void, OtpResponse> {
    private PackageSigningActivity activity;
    /**
     * Only decides whether a confirmation toast appears before the code dialog.
     */
    private boolean isResend;
    private DocumentOpeningOtp request;
    private ProgressDialog dialog;

    public DocumentOpeningOtpTask(PackageSigningActivity activity, boolean isResend) {
        super(activity);
        this.activity = activity;
        this.isResend = isResend;
        setLogMsg(BitmapUtils.formatTaskName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = ProgressDialog.show(activity, "", activity.getString(ResourceIds.progressMessage));
    }

    @Override
    protected OtpResponse doInBackground(DocumentOpeningOtp... params) {
        // Only the first argument is read, so execute needs at least one request.
        request = params[0];
        return (OtpResponse) request.send();
    }

    @Override
    protected void onPostExecute(OtpResponse response) {
        super.onPostExecute(response);
        dialog.dismiss();
        // A null response stops here with no message shown.
        if (response == null) return;

        if (response.getStatusCode() != 200) {
            Intent intent = new Intent();
            intent.putExtra("DOCUMENT_DETAIL_RESPONSE_ERROR", response.getMessage());
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
            return;
        }

        // The activity must also be a PendingViewer, or the cast below throws ClassCastException.
        if (isResend)
            Toast.makeText(activity, activity.getString(ResourceIds.otpResentMessage), Toast.LENGTH_LONG).show();
        ((PendingViewer) activity).showSmsOtpDialog();
    }
}
