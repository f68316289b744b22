package com.calrenor.sdk.asynctasks.v3.documents;

import android.app.Activity;

import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.apis.v3.documents.SigningStatus;
import com.calrenor.sdk.apis.v3.documents.responses.SigningStatusResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

/**
 * Get Signing Status
 */
public class SigningStatusTask extends CommonAsyncTask<SigningStatus, Void, SigningStatusResponse> {

    private Activity activity;
    private SigningStatus request;

    public SigningStatusTask(Activity activity) {
        super(activity);
        this.activity = activity;
        setLogMsg(BitmapUtils.formatTaskName(this.getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        // The constructor accepts any Activity, but this cast requires a PackageSigner. Any other
        // activity throws ClassCastException here, before the instanceof check in onPostExecute is
        // reached.
        super.onPreExecute();
        ((PackageSigner)activity).showProgressDialog();
    }

    @Override
    protected SigningStatusResponse doInBackground(SigningStatus... params) {
        request = params[0];
        return (SigningStatusResponse) request.send();
    }

    @Override
    protected void onPostExecute(SigningStatusResponse result) {
        super.onPostExecute(result);
        // handleSigningStatus receives the result unchecked, including null.
        if(activity instanceof PackageSigner)
            ((PackageSigner)activity).handleSigningStatus(result);
    }
}
