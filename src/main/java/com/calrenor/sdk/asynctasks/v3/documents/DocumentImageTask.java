package com.calrenor.sdk.asynctasks.v3.documents;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.common.ResourceIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.PackageSigningActivity;
import com.calrenor.sdk.apis.v3.documents.DocumentImage;
import com.calrenor.sdk.apis.v3.documents.responses.DocumentImageResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

/**
 * Loads document images for a PackageSigningActivity. The constructor accepts any Activity, but
 * onPostExecute casts to that type.
 */
public class DocumentImageTask extends CommonAsyncTask<DocumentImage, Void, DocumentImageResponse> {

    private DocumentImage request;
    private boolean isRefreshAll;
    private boolean isSeparateVerificationCall;
    private Activity activity;
    private ProgressDialog dialog;

    public DocumentImageTask(Activity activity) {
        super(activity);
        this.activity = activity;
        setLogMsg(BitmapUtils.formatTaskName(this.getClass().getSimpleName()));
    }

    public boolean isSeparateVerificationCall() {
        return isSeparateVerificationCall;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        dialog = ProgressDialog.show(activity, "", activity.getString(ResourceIds.loading));
    }

    public void setRefreshAll(boolean refreshAll) {
        isRefreshAll = refreshAll;
    }

    /**
     * This should be set before calling execute method
     */
    public void setSeparateVerificationCall(boolean separateVerificationCall) {
        isSeparateVerificationCall = separateVerificationCall;
    }

    @Override
    protected DocumentImageResponse doInBackground(DocumentImage... params) {
        request = params[0];
        return (DocumentImageResponse) request.send();
    }

    @Override
    protected void onPostExecute(DocumentImageResponse result) {
        super.onPostExecute(result);

        dialog.dismiss();

        // Both flags are read only here, so they must be set before the task finishes. A full
        // refresh goes to handleInitialResult and ignores isSeparateVerificationCall. Otherwise
        // the result, possibly null, goes with that flag to handleSignatureResult.
        if(isRefreshAll) {
            ((PackageSigningActivity)activity).handleInitialResult(result);
        } else {
            ((PackageSigningActivity)activity).handleSignatureResult(result, isSeparateVerificationCall);
        }
    }
}
