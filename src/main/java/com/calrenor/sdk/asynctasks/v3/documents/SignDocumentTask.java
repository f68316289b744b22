package com.calrenor.sdk.asynctasks.v3.documents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.calrenor.common.ResourceIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.apis.v3.documents.SignDocument;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

public class SignDocumentTask extends CommonAsyncTask<SignDocument, Void, VerificationResponse> {

    private SignDocument request;
    private Activity activity;
    private ProgressDialog dialog;

    public SignDocumentTask(Activity activity) {
        super(activity);
        this.activity = activity;
        setLogMsg(BitmapUtils.formatTaskName(this.getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        dialog = ProgressDialog.show(activity, "", activity.getString(ResourceIds.loading));
    }

    @Override
    protected VerificationResponse doInBackground(SignDocument... params) {
        request = params[0];
        return (VerificationResponse) request.send();
    }

    @Override
    protected void onPostExecute(VerificationResponse result) {
        // This base overload also takes a click listener, which cancels the OTP on the
        // PackageSigner. The activity must be that type for both the listener and the handoff
        // below.
        super.onPostExecute(result, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((PackageSigner)activity).cancelOtp();
            }
        });

        // Dismissed after the base handler, guarded in case the dialog is absent or closed. The
        // result is passed on only while isProcessWillContinue remains set.
        if(dialog != null && dialog.isShowing())
            dialog.dismiss();

        if(isProcessWillContinue)
            ((PackageSigner)activity).handleVerificationResult(result);
    }
}
