/*
 * Sends an UpdateDocumentCertifyPolicy request in the background while a progress dialog is shown,
 * then hands the raw response to the host activity. The response is passed on without any status
 * or null check, so CertifyDocument.onPolicyUpdated decides how failures are handled.
 */
package com.calrenor.sdk.asynctasks.v3.documents;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.common.ResourceIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.CertifyDocument;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.UpdateDocumentCertifyPolicy;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

/**
 * <p>Asynctask for update document certify policy</p>
 *
 */
public class UpdateDocumentCertifyPolicyTask extends CommonAsyncTask<UpdateDocumentCertifyPolicy, Void, Response> {

    private ProgressDialog dialog;

    private UpdateDocumentCertifyPolicy request;
    /**
     * This is typed as Activity, but onPostExecute casts it to CertifyDocument. The task must
     * therefore be created with a CertifyDocument host, or the cast throws ClassCastException.
     */
    private Activity activity;

    public UpdateDocumentCertifyPolicyTask(Activity activity) {
        super(activity);
        this.activity = activity;
        setLogMsg(BitmapUtils.formatTaskName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = ProgressDialog.show(activity, "",
                activity.getString(ResourceIds.progressMessage), false);
    }

    @Override
    protected Response doInBackground(UpdateDocumentCertifyPolicy... request) {
        this.request = request[0];
        return this.request.send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        dialog.dismiss();
        ((CertifyDocument) activity).onPolicyUpdated(response);
    }
}
