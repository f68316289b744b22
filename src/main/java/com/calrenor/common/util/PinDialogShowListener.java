/*
 * Runs once the PIN dialog is visible, when its buttons first exist. It publishes the positive
 * button through DialogHelper's static field and swaps in PinButtonListener so clicks no longer
 * auto-dismiss. It then starts that button disabled. Its fields are package-visible because
 * PinButtonListener reads them.
 */
package com.calrenor.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.calrenor.common.progress.InputCallback;

final class PinDialogShowListener implements DialogInterface.OnShowListener {
    final AlertDialog dialog;
    final EditText pinField;
    final Activity activity;
    final InputCallback callback;

    PinDialogShowListener(AlertDialog dialog, EditText pinField, Activity activity, InputCallback callback) {
        this.dialog = dialog;
        this.pinField = pinField;
        this.activity = activity;
        this.callback = callback;
    }



    @Override
    public void onShow(final DialogInterface dialogInterface) {

        DialogHelper.positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        DialogHelper.positiveButton.setOnClickListener(new PinButtonListener(this, dialogInterface));
        DialogHelper.positiveButton.setEnabled(false);
    }
}
