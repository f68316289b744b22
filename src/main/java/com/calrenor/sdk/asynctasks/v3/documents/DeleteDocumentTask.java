package com.calrenor.sdk.asynctasks.v3.documents;

import android.app.Activity;

import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.DeleteDocument;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

/**
 * Delete a Document
 */
public class DeleteDocumentTask extends CommonAsyncTask<DeleteDocument, Void, Response> {

    private Activity activity;
    private DeleteDocument request;

    public DeleteDocumentTask(Activity activity) {
        super(activity);
        this.activity = activity;
        setLogMsg(BitmapUtils.formatTaskName(this.getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Response doInBackground(DeleteDocument... params) {
        request = params[0];
        return request.send();
    }

    @Override
    protected void onPostExecute(Response result) {
        // The activity must be a PackagePreparer, or the cast below throws ClassCastException. The
        // response is passed on unchecked, so onDocumentsRefreshed also receives null and non-200
        // results.
        super.onPostExecute(result);
        ((PackagePreparer) activity).onDocumentsRefreshed(result);
    }
}
