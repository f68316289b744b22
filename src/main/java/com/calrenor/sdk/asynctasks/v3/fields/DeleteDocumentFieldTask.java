/*
 * Deletes a document field in the background behind a progress dialog, then reports the response
 * to a DraftViewer host whether it succeeded or not. A host that is not a DraftViewer gets no
 * callback; only the dialog is dismissed.
 */
package com.calrenor.sdk.asynctasks.v3.fields;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.common.ResourceIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.DraftViewer;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.fields.DeleteDocumentField;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

/**
 * <p>Asynctask for delete document field</p>
 *
 */
public class DeleteDocumentFieldTask extends CommonAsyncTask<DeleteDocumentField,
        Void, Response> {

    private DeleteDocumentField deleteDocumentField;
    private Activity activity;
    private ProgressDialog dialog;

    public DeleteDocumentFieldTask(Activity activity) {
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
    protected Response doInBackground(DeleteDocumentField... request) {
        deleteDocumentField = request[0];
        return deleteDocumentField.send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        dialog.dismiss();

        // The instanceof check makes the callback optional, so the task can run from any activity
        // without a ClassCastException.
        if (activity instanceof DraftViewer)
            ((DraftViewer) activity).onFieldDeleted(response);
    }
}
