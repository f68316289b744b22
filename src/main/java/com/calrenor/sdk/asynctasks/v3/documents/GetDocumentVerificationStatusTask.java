package com.calrenor.sdk.asynctasks.v3.documents;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.common.ResourceIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.activities.PackageSigningActivity;
import com.calrenor.sdk.apis.v3.documents.GetDocumentVerificationStatus;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

public class GetDocumentVerificationStatusTask extends CommonAsyncTask<GetDocumentVerificationStatus, Void, VerificationResponse.Verification> {

    private GetDocumentVerificationStatus request;
    private Activity activity;
    private ProgressDialog dialog;

    public GetDocumentVerificationStatusTask(Activity activity) {
        super(activity);
        this.activity = activity;
        setLogMsg(BitmapUtils.formatTaskName(this.getClass().getSimpleName()));
        // Set in the constructor, so it is already off when the base class's onPostExecute runs.
        isResponseDialogWillShow = false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        dialog = ProgressDialog.show(activity, "", activity.getString(ResourceIds.loading));
    }

    @Override
    protected VerificationResponse.Verification doInBackground(GetDocumentVerificationStatus... params) {
        request = params[0];
        return (VerificationResponse.Verification) request.send();
    }

    @Override
    protected void onPostExecute(VerificationResponse.Verification result) {
        super.onPostExecute(result);
        dialog.dismiss();

        // Dispatch follows the activity type, checking PackageSigner first. For any other activity
        // the result is dropped once the dialog closes. Neither handler is shielded from a null
        // result here.
        if(activity instanceof PackageSigner)
            ((PackageSigner)activity).handleVerificationDetails(result);
        else if(activity instanceof PackageSigningActivity)
            ((PackageSigningActivity)activity).applyVerification(result);
    }
}
