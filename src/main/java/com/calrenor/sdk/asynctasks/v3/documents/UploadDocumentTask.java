/*
 * Uploads a document in the background and relays both upload progress and the final response to a
 * PackagePreparer host. doInBackground registers the task as the request's file progress listener.
 * Each progressUpdate callback from the upload thread is turned into publishProgress and delivered
 * on the UI thread through onProgressUpdate. The finished response goes to onDocumentsRefreshed
 * whatever its status.
 */
package com.calrenor.sdk.asynctasks.v3.documents;

import android.app.Activity;

import com.calrenor.common.progress.ProgressListener;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.UploadDocument;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

/**
 * <p>Asynctask for upload document</p>
 *
 */
public class UploadDocumentTask extends CommonAsyncTask<UploadDocument, Long, Response>
        implements ProgressListener {

    private UploadDocument request;
    private Activity activity;

    public UploadDocumentTask(Activity activity) {
        super(activity);
        this.activity = activity;
        setLogMsg(BitmapUtils.formatTaskName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void progressUpdate(long percent, long bytesSent, long total) {
        // This can be called from the worker thread; AsyncTask forwards the three values to
        // onProgressUpdate on the UI thread.
        publishProgress(percent, bytesSent, total);
    }

    @Override
    protected Response doInBackground(UploadDocument... request) {
        this.request = request[0];
        // The listener must be registered before send so that progress is reported while the
        // upload runs.
        this.request.setFileProgressListener(this);
        return this.request.send();
    }

    @Override
    protected void onPostExecute(Response response) {
        // Unlike onProgressUpdate, this path casts without an instanceof check, so a host that is
        // not a PackagePreparer throws here.
        super.onPostExecute(response);
        ((PackagePreparer) activity).onDocumentsRefreshed(response);
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        super.onProgressUpdate(values);
        // Values arrive in the order percent, bytes sent, total, as published by progressUpdate.
        if (activity instanceof PackagePreparer)
            ((PackagePreparer) activity).onUploadProgress(
                    values[0], values[1], values[2]);
    }
}
