package com.calrenor.dialogs2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Once the approve dialog is shown, its Approve button is handed to ApproveClickListener, which
 * reads the fragment and the comment input from here.
 */
class ApproveShowListener implements DialogInterface.OnShowListener {
    final ApproveDocumentDialog fragment;
    final AlertDialog dialog;
    final EditText commentInput;

    ApproveShowListener(ApproveDocumentDialog fragment, AlertDialog dialog, EditText commentInput) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.commentInput = commentInput;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The button exists only once the dialog is shown.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ApproveClickListener(this));
    }
}
