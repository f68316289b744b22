package com.calrenor.sdk.asynctasks.v3.documents;

import android.app.Activity;

import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.RenameDocument;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

/**
 * Renames a Document
 */
public class RenameDocumentTask extends CommonAsyncTask<RenameDocument, Void, Response> {

    private Activity activity;
    private RenameDocument request;

    public RenameDocumentTask(Activity activity) {
        super(activity);
        this.activity = activity;
        setLogMsg(BitmapUtils.formatTaskName(this.getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        // The loader is shown here and is not hidden in this class. onWorkflowSaved receives
        // every response, null included, and the activity must be a PackagePreparer.
        super.onPreExecute();
        ((PackagePreparer)activity).showProgressDialog();
    }

    @Override
    protected Response doInBackground(RenameDocument... params) {
        request = params[0];
        return request.send();
    }

    @Override
    protected void onPostExecute(Response result) {
        super.onPostExecute(result);
        ((PackagePreparer)activity).onWorkflowSaved(result);
    }
}
