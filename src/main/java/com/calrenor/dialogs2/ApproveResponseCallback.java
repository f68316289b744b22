/*
 * Finishes an approval that had to wait for a token refresh. On success it sends ApproveDocument
 * with the saved document id and order and the comment stored on the fragment. On failure it
 * passes the response to the activity's authentication-failure handler. Both paths use the
 * activity captured in the constructor.
 */
package com.calrenor.dialogs2;

import android.app.Activity;
import android.os.AsyncTask;

import com.calrenor.appstate.TokenManager;
import com.calrenor.sdk.activities.BaseActivity;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.documents.ApproveDocument;
import com.calrenor.sdk.asynctasks.v3.documents.ApproveDocumentTask;

class ApproveResponseCallback implements TokenManager.AuthCallback {
    final ApproveClickListener clickListener;
    final String documentId;
    final String order;
    /** Taken at click time: by the time the token comes back, the dismissed dialog is detached. */
    final Activity activity;

    ApproveResponseCallback(ApproveClickListener clickListener,String documentId,String order) {
        this.clickListener = clickListener;
        this.activity = clickListener.showListener.fragment.getActivity();
        this.documentId = documentId;
        this.order = order;
    }

    @Override
    public void onSuccess(AuthenticationResponse authenticationResponse) {
        // The comment is read from the fragment now, at callback time. ApproveClickListener set it
        // before requesting the refresh.
        ApproveDocument approveDocument = new ApproveDocument(documentId, String.valueOf(order), clickListener.showListener.fragment.comment);
        ApproveDocumentTask executor = new ApproveDocumentTask(activity);
        executor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, approveDocument);
    }

    /**
     * The captured activity is cast to BaseActivity to reach its failure handler.
     */
    @Override
    public void onFailure(AuthenticationResponse authenticationResponse) {
        ((BaseActivity) activity).handleAuthenticationFailure(authenticationResponse);
    }
}
