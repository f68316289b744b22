package com.calrenor.sdk.asynctasks.v3.documents;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.common.ResourceIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.apis.v3.documents.GetDocumentCertifyPolicy;
import com.calrenor.sdk.apis.v3.documents.responses.GetDocumentCertifyPolicyResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

/**
 * Get the certify policy of a document
 */
public class GetDocumentCertifyPolicyTask extends CommonAsyncTask<GetDocumentCertifyPolicy,
        Void, GetDocumentCertifyPolicyResponse> {

    private GetDocumentCertifyPolicy request;
    private Activity activity;
    private ProgressDialog dialog;

    public GetDocumentCertifyPolicyTask(Activity activity) {
        super(activity);
        this.activity = activity;
        setLogMsg(BitmapUtils.formatTaskName(this.getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Paired with the dismiss in onPostExecute.
        dialog = ProgressDialog.show(activity, "", activity.getString(ResourceIds.loading));
    }

    @Override
    protected GetDocumentCertifyPolicyResponse doInBackground(GetDocumentCertifyPolicy... params) {
        // The generic response is cast here. Any other response type from send throws
        // ClassCastException.
        request = params[0];
        return (GetDocumentCertifyPolicyResponse) request.send();
    }

    @Override
    protected void onPostExecute(GetDocumentCertifyPolicyResponse result) {
        super.onPostExecute(result);
        // The dialog closes whatever the result, null included. The response itself goes only to
        // the base class's onPostExecute.
        dialog.dismiss();

    }
}
