/*
 * Requests a one-time code for signing on a worker thread behind a progress dialog, then hands the
 * response to the activity. It does no status or null check itself, leaving both to the activity's
 * onOtpResponse.
 */
package com.calrenor.sdk.asynctasks.v3.permissions;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.common.ResourceIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.apis.v3.permissions.SignatureOtp;
import com.calrenor.sdk.apis.v3.permissions.responses.OtpResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

public class SignatureOtpTask extends CommonAsyncTask<SignatureOtp, Void, OtpResponse> {
    private Activity activity;

    private ProgressDialog dialog;

    private SignatureOtp request;

    /**
     * The activity must also implement PackageSigner, since onPostExecute casts to it.
     */
    public SignatureOtpTask(Activity activity) {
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
    protected OtpResponse doInBackground(SignatureOtp... params) {
        request = params[0];
        // The cast assumes send returns an OtpResponse for this request.
        return (OtpResponse) request.send();
    }

    @Override
    protected void onPostExecute(OtpResponse response) {
        super.onPostExecute(response);
        dialog.dismiss();
        ((PackageSigner) activity).onOtpResponse(response);
    }
}
