/*
 * Handles a press of the approve button. It dismisses the dialog, reads the document id and order
 * from the fragment's arguments, and stores the typed comment on the fragment. If the signing
 * activity has form fields, the work is handed to its form-field filling. Otherwise an
 * ApproveDocument request is sent, after a token refresh if the stored expiry has passed.
 */
package com.calrenor.dialogs2;

import android.os.AsyncTask;
import android.view.View;

import com.calrenor.appstate.TokenManager;
import com.calrenor.common.AppPreferences;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.PackageSigningActivity;
import com.calrenor.sdk.apis.v3.documents.ApproveDocument;
import com.calrenor.sdk.asynctasks.v3.documents.ApproveDocumentTask;

class ApproveClickListener implements View.OnClickListener {
    final ApproveShowListener showListener;

    ApproveClickListener(ApproveShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onClick(View view) {
        showListener.fragment.dismiss();
        final String documentId = (String) showListener.fragment.getArguments().get("document_id");
        final String order = (String) showListener.fragment.getArguments().get("order");
        // Stored on the fragment so ApproveResponseCallback can read the comment after an
        // asynchronous token refresh.
        showListener.fragment.comment = showListener.commentInput.getText().toString();
        // The activity is cast to PackageSigningActivity. When it has form fields, no approval
        // request is sent from here.
        if (((PackageSigningActivity) showListener.fragment.getActivity()).hasAnyFormFields()) {
            ((PackageSigningActivity) showListener.fragment.getActivity()).fillFormFields(false, true, false);
        } else {
            if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L))) {
                TokenManager.getInstance().requestAccessToken(showListener.fragment.getActivity(), "refresh_token");
                // The callback receives the id and order and captures the activity in its
                // constructor.
                TokenManager.getInstance().setAuthCallback(new ApproveResponseCallback(this, documentId, order));
            } else {
                // order is already a String, so String.valueOf returns the same text, or "null" if
                // the argument was missing.
                ApproveDocument approveDocument = new ApproveDocument(documentId, String.valueOf(order), showListener.fragment.comment);
                ApproveDocumentTask executor = new ApproveDocumentTask(showListener.fragment.getActivity());
                executor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, approveDocument);
            }
        }
    }
}
