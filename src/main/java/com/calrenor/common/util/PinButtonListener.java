/*
 * Confirm handler for the PIN dialog: reads the field held by the show listener, rejects zero with
 * an inline error, otherwise dismisses and passes the text on.
 */
package com.calrenor.common.util;

import android.content.DialogInterface;
import android.view.View;

import com.calrenor.common.ResourceIds;

class PinButtonListener implements View.OnClickListener {
    final PinDialogShowListener owner;
    final DialogInterface dialog;

    PinButtonListener(PinDialogShowListener owner, DialogInterface dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }



    @Override
    public void onClick(View v) {
        // The field is non-empty here because confirm is disabled when it is empty. Example: "05"
        // parses to 5 and is accepted, and the callback receives "05" as typed.
        int pinValue = Integer.parseInt(owner.pinField.getText().toString());
        if (pinValue == 0) {
            owner.pinField.setError(owner.activity.getString(ResourceIds.pinZeroError));

        } else {
            dialog.dismiss();
            owner.callback.onOrderEntered(owner.pinField.getText().toString());
        }
    }
}
