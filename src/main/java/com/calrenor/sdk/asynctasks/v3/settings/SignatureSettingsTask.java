/*
 * Fetches signature settings in the background and hands the typed response to a
 * PackageSigningActivity through applySignatureSettings. A progress dialog appears only when the
 * inherited activity is a BaseActivity that is neither finishing nor destroyed and
 * isDialogWillShow allows it. onPostExecute repeats the same test before dismissing it. Delivery
 * of the response depends on the inherited isProcessWillContinue flag.
 */
package com.calrenor.sdk.asynctasks.v3.settings;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.common.ResourceIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.BaseActivity;
import com.calrenor.sdk.activities.PackageSigningActivity;
import com.calrenor.sdk.apis.v3.settings.SignatureSettings;
import com.calrenor.sdk.apis.v3.settings.responses.SignatureSettingsResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

public class SignatureSettingsTask extends CommonAsyncTask<SignatureSettings, Void, SignatureSettingsResponse> {
    private ProgressDialog dialog;
    private SignatureSettings request;

    public SignatureSettingsTask(Activity activity) {
        super(activity);
        setLogMsg(BitmapUtils.formatTaskName(this.getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (activity instanceof BaseActivity) {
            // Checking the finishing and destroyed state first avoids showing a dialog on an
            // activity that is closing.
            if (!((BaseActivity) activity).isFinishing() && isDialogWillShow() && !activity.isDestroyed()) {
                dialog = ProgressDialog.show(activity, "", activity.getString(ResourceIds.progress_message));
            }
        }
    }

    @Override
    protected SignatureSettingsResponse doInBackground(SignatureSettings... signatureSettings) {
        request = signatureSettings[0];
        // The generic result of send() is cast to SignatureSettingsResponse, so the request has to
        // produce that subtype.
        return (SignatureSettingsResponse) request.send();
    }

    @Override
    protected void onPostExecute(SignatureSettingsResponse response) {
        super.onPostExecute(response);
        if (activity instanceof BaseActivity) {
            if (!((BaseActivity) activity).isFinishing() && isDialogWillShow() && !activity.isDestroyed()) {
                dialog.dismiss();
            }
        }
        if (isProcessWillContinue) {
            // The inherited activity must be a PackageSigningActivity here, or the cast throws
            // ClassCastException.
            PackageSigningActivity packageSigningActivity = (PackageSigningActivity) activity;
            packageSigningActivity.applySignatureSettings(response);
        }
    }
}
