/*
 * Uploads a document from the library in the background and passes the typed
 * UploadLibraryDocumentResponse to the PackagePreparer host. Unlike the other document tasks, it
 * shows no progress dialog and reports no progress, so the host sees nothing until
 * onDocumentsRefreshed runs.
 */
package com.calrenor.sdk.asynctasks.v3.documents;

import android.app.Activity;

import com.calrenor.common.util.BitmapUtils;
import com.calrenor.appstate.PackageHelper;
import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.apis.v3.documents.UploadLibraryDocument;
import com.calrenor.sdk.apis.v3.recipients.responses.UploadLibraryDocumentResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

/**
 * <p>Asynctask for upload document from library</p>
 *
 */
public class UploadLibraryDocumentTask extends CommonAsyncTask<UploadLibraryDocument, Void,
        UploadLibraryDocumentResponse> {

    private UploadLibraryDocument request;
    private Activity activity;
    private PackageHelper newWorkFlowManager;

    /**
     * The activity must implement PackagePreparer because onPostExecute casts it without checking.
     */
    public UploadLibraryDocumentTask(Activity activity, PackageHelper newWorkFlowManager) {
        super(activity);
        this.activity = activity;
        this.newWorkFlowManager = newWorkFlowManager;
        setLogMsg(BitmapUtils.formatTaskName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected UploadLibraryDocumentResponse doInBackground(UploadLibraryDocument... request) {
        this.request = request[0];
        // send runs on the worker thread, and its return value, null included, becomes the
        // argument of onPostExecute.
        return this.request.send();
    }

    @Override
    protected void onPostExecute(UploadLibraryDocumentResponse response) {
        // The library upload result goes to the same onDocumentsRefreshed callback as a plain
        // upload, with no status check here.
        super.onPostExecute(response);
        ((PackagePreparer) activity).onDocumentsRefreshed(response);
    }

}
