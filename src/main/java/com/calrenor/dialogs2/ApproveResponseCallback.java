package com.calrenor.dialogs2;

import android.os.AsyncTask;

import com.calrenor.appstate.TokenManager;
import com.calrenor.sdk.activities.BaseActivity;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.documents.ApproveDocument;
import com.calrenor.sdk.asynctasks.v3.documents.ApproveDocumentTask;

/**
 * Sends the approval once the token refresh succeeds, using the document id and order captured at
 * click time.
 */
class ApproveResponseCallback implements TokenManager.AuthCallback {
    final ApproveClickListener clickListener;
    final String documentId;
    final String order;

    ApproveResponseCallback(ApproveClickListener clickListener,String documentId,String order) {
        this.clickListener = clickListener;
        this.documentId = documentId;
        this.order = order;
    }

    @Override
    public void onSuccess(AuthenticationResponse authenticationResponse) {
        // Reads the comment from the fragment when the callback runs. ApproveClickListener stored
        // it before requesting the token.
        ApproveDocument approveDocument = new ApproveDocument(documentId, String.valueOf(order), clickListener.showListener.fragment.comment);
        ApproveDocumentTask executor = new ApproveDocumentTask(clickListener.showListener.fragment.getActivity());
        executor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, approveDocument);
    }

    /**
     * The host activity must be a BaseActivity for this cast.
     */
    @Override
    public void onFailure(AuthenticationResponse authenticationResponse) {
        ((BaseActivity) clickListener.showListener.fragment.getActivity()).handleAuthenticationFailure(authenticationResponse);
    }
}
