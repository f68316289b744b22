package com.calrenor.sdk.asynctasks.v3.documents;

import android.app.ProgressDialog;

import androidx.fragment.app.Fragment;

import com.calrenor.common.util.BitmapUtils;
import com.calrenor.fragments2.DocumentsFragment;
import com.calrenor.sdk.apis.v3.documents.DocumentsFromLibrary;
import com.calrenor.sdk.apis.v3.documents.responses.DocumentsFromLibraryResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

/**
 * Get Document From Libraries
 */
public class DocumentsFromLibraryTask extends CommonAsyncTask<DocumentsFromLibrary, Void, DocumentsFromLibraryResponse> {

    private Fragment activity;
    private DocumentsFromLibrary request;
    private ProgressDialog dialog;

    /**
     * Takes the fragment, not an activity. The base class is given activity.getActivity(),
     * while the fragment itself receives the result.
     */
    public DocumentsFromLibraryTask(Fragment activity) {
        super(activity.getActivity());
        this.activity = activity;
        setLogMsg(BitmapUtils.formatTaskName(this.getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected DocumentsFromLibraryResponse doInBackground(DocumentsFromLibrary... params) {
        request = params[0];
        return (DocumentsFromLibraryResponse) request.send();
    }

    @Override
    protected void onPostExecute(DocumentsFromLibraryResponse result) {
        // The fragment must be a DocumentsFragment. The result is passed on unchecked, including
        // null, and no dialog is shown by this task.
        super.onPostExecute(result);
        ((DocumentsFragment) activity).onDocumentsLoaded(result);
    }
}
