/*
 * Shows a dialog that collects a user name and password for Active Directory sign-in and passes
 * them to the hosting Login activity. The Login button is given its real click listener only once
 * the dialog is showing, so a failed check keeps the dialog open instead of letting AlertDialog
 * close it. Login is called only when both fields are non-empty, with both values trimmed, after
 * the keyboard is hidden and the dialog is dismissed.
 */
package com.calrenor.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.calrenor.R;
import com.calrenor.activities.Login;
import com.calrenor.common.util.BitmapUtils;

public class ActiveDirectoryLoginDialog extends DialogFragment {

    /**
     * Public and assigned only in onCreateDialog, so both fields are null until the dialog has
     * been built.
     */
    public EditText passwordField;
    public EditText emailField;

    /*
     * (non-Javadoc)
     * 
     * @see android.app.DialogFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Build the dialog and set up the button click handlers
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_ad_auth_login, null);
        builder.setView(v);
        // The flag is set on the fragment, so back presses and outside taps do not close the
        // dialog. Only Cancel or a successful submit closes it.
        setCancelable(false);

        // EditText.
        passwordField = (EditText) v.findViewById(R.id.et_password_user);
        emailField = (EditText) v.findViewById(R.id.et_email_user);

        builder.setTitle(getString(R.string.ACTIVE_DIRECTORY_TITLE).toUpperCase());
        emailField.setEnabled(true);
        // A null listener here stops AlertDialog from closing itself on click. The real handler is
        // attached in the OnShowListener below.
        builder.setPositiveButton(getString(R.string.LOGIN_PAGE_BUTTON_TEXT_LOGIN), null);
        builder.setNegativeButton(R.string.COMMON_CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dismiss();
            }
        });

        // Create the dialog and register the positive button event
        final AlertDialog dialog = builder.create();
        // Opens the soft keyboard when the dialog appears, so the user can type at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Registered before show() so that it fires on this first show.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog1) {
                // getButton only returns the button once the dialog has been shown, which is why
                // the lookup happens inside onShow.
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {

                        // Validation for the user name.
                        if (emailField.getText().toString().isEmpty()) {
                            // The name is checked before the password, so only the first empty
                            // field gets an error and focus, and the dialog stays open.
                            emailField.setError(getActivity().getString(R.string.LOGIN_PAGE_ERROR_INVALID_USER_NAME));
                            emailField.requestFocus();
                        } else if (passwordField.getText().toString().isEmpty()) {
                            // Validation for the password.
                            passwordField.setError(getActivity().getString(R.string.ACCESS_SECURITY_ERROR_MSG_PASSWORD));
                            passwordField.requestFocus();
                        } else {
                            // The keyboard is hidden while the host activity is still reachable
                            // through getActivity(), before dismiss() and the login call.
                            BitmapUtils.hideKeyboard(getActivity());
                            dismiss();
                            ((Login)getActivity()).loginWithActiveDirectory(emailField.getText().toString().trim(),
                                    passwordField.getText().toString().trim());
                        }
                    }
                });
            }
        });
        dialog.show();
        return dialog;
    }
}
