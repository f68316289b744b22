/*
 * Verifies an OTP code for an EditGeneral screen and manages its own progress dialog instead of
 * using BaseTask. The loader is shown before the request is sent and dismissed when the result
 * arrives. A 200 status shows a success message. Another status with a server message shows an
 * error whose button reopens the OTP dialog. A null response shows the generic error.
 */
package com.calrenor.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.calrenor.R;
import com.calrenor.activities.EditGeneral;
import com.calrenor.common.util.DialogHelper;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.OtpVerification;

/**
 * Task class to verify the OTP code sent to the users phone to complete the update process
 */
public class OtpVerificationTask extends AsyncTask<OtpVerification, Void, Response> {

    /**
     * Created in onPreExecute only when an activity exists, so it may still be null at dismissal.
     */
    protected ProgressDialog progressDialog;
    private OtpVerification verification;
    private Activity activity;
    private String phone;

    public OtpVerificationTask(Activity activity, String phone) {
        this.activity = activity;
        this.phone = phone;
    }

    @Override
    protected Response doInBackground(OtpVerification... params) {
        verification = params[0];
        return verification.send();
    }

    @Override
    protected void onPostExecute(Response result) {
        super.onPostExecute(result);

        // Skips all UI work once the screen is finishing or destroyed, since dialogs cannot be
        // shown on a window that is going away.
        if (activity != null && (activity.isFinishing() || activity.isDestroyed()))
            return;

        if (progressDialog != null)
            progressDialog.dismiss();

        if (result != null) {
            if (result.getStatusCode() == 200) {
                ((EditGeneral) activity).showMessage(activity.getString(R.string.VERIFY_SMS_OTP_SUCCESS_MESSAGE));
            } else {
                // A non-200 status with no message shows nothing at all.
                if (result.getMessage() != null) {
                    DialogHelper.showErrorDialogWithListener(activity, result.getMessage(),new DialogInterface.OnClickListener() {
                        // Reopens OTP entry for the same phone number so the user can try another
                        // code.
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            ((EditGeneral)activity).showOtpDialog(phone);
                        }
                    });
                }
            }

        } else {
            DialogHelper.showErrorDialog(activity, activity.getString(R.string.COMMON_ERROR));
        }


    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (activity != null) {

            progressDialog = ProgressDialog.show(activity, "",
                    activity.getString(R.string.COMMON_LOADER_LABEL_LOAD));
        }
    }

}
