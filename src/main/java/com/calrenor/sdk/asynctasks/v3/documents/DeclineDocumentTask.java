package com.calrenor.sdk.asynctasks.v3.documents;

import android.app.ProgressDialog;

import com.calrenor.common.ResourceIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.activities.PackageSigningActivity;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.DeclineDocument;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

/**
 * Declines a document from a PackageSigningActivity. That activity must also implement
 * PendingViewer, because a 200 response is cast to it.
 */
public class DeclineDocumentTask extends CommonAsyncTask<DeclineDocument, Void, Response> {

    private PackageSigningActivity activity;
    private ProgressDialog dialog;
    private DeclineDocument request;

    public DeclineDocumentTask(PackageSigningActivity activity) {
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
    protected Response doInBackground(DeclineDocument... params) {
        request = params[0];
        return request.send();
    }

    @Override
    protected void onPostExecute(Response result) {
        super.onPostExecute(result);
        dialog.dismiss();

        // A null response and any status other than 200 both release the busy state so the user
        // can act again. The dialog is already dismissed by then.
        if(result == null) {
            activity.setBusy(false);
            return;
        }

        if(result.getStatusCode() == 200)
            ((PendingViewer)activity).completeDeclinedAction();
        else activity.setBusy(false);
    }
}
