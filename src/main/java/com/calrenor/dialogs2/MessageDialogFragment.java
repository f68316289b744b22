/*
 * Shows an alert with a coloured, upper-cased title and a message, both taken from the fragment
 * arguments. The negative button only closes the dialog. The positive button calls openPackageInfo
 * on the host activity with the auto-update flag, then closes the dialog.
 */
package com.calrenor.dialogs2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.calrenor.common.ResourceIds;
import com.calrenor.appstate.SessionManager;
import com.calrenor.sdk.activities.PackageSigningActivity;

public class MessageDialogFragment extends DialogFragment {

    private String title, message;
    private PackageSigningActivity host;

    private boolean autoUpdate;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The fragment must be attached to a PackageSigningActivity; any other host makes this
        // cast throw a ClassCastException.
        host = (PackageSigningActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required. A missing "auto_update_place_holder" reads as false, and a
        // missing title makes onCreateDialog throw on toUpperCase.
        message = getArguments().getString("message");
        title = getArguments().getString("title");
        autoUpdate = getArguments().getBoolean("auto_update_place_holder");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        SpannableString s = new SpannableString(title.toUpperCase());
        // The span covers the whole upper-cased title, from 0 to its length, so every character
        // takes the session header colour.
        s.setSpan(new ForegroundColorSpan(SessionManager.getHeaderColor()), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setTitle(s);
        builder.setMessage(message);

        // A null listener still creates the button. Its real click handler is attached in onShow,
        // because getButton returns the button only after the dialog is shown.
        builder.setPositiveButton(getString(ResourceIds.dialogPositiveLabel), null);
        builder.setNegativeButton(ResourceIds.dialogNegativeLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // the positive button passes the auto-update flag to the host before dismissing
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        host.openPackageInfo(autoUpdate);
                        dismiss();
                    }
                });
            }
        });
        dialog.show();

        return dialog;
    }
}
