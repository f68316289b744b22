package com.calrenor.dialogs2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.calrenor.R;
import com.calrenor.common.ResourceIds;
import com.calrenor.sdk.activities.PackageSigningActivity;

/**
 * Dialog that collects the reason for declining a package. Declining saves the form fields first
 * when there are any; the decline itself is then sent by the host's signature outcome.
 */
public class DeclineDocumentDialog extends DialogFragment {

    /**
     * Stays null until Decline is pressed.
     */
    private String reason;

    public String getReason() {
        return reason;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText reasonInput = new EditText(getActivity());
        reasonInput.setHint(R.string.decline_reason_hint);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.decline_document_title);
        builder.setView(reasonInput);
        builder.setPositiveButton(R.string.decline_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reason = reasonInput.getText().toString();
                // The host must be a PackageSigningActivity; busy makes its signature outcome
                // decline.
                PackageSigningActivity host = (PackageSigningActivity) getActivity();
                host.setBusy(true);
                if (host.hasAnyFormFields()) {
                    host.fillFormFields(false, true, false);
                } else {
                    host.declineDocument();
                }
            }
        });
        builder.setNegativeButton(ResourceIds.cancelButtonText, null);
        return builder.create();
    }
}
