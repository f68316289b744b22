/*
 * Shows a dialog that asks for a contact's name and email, checks both when the confirm button is
 * pressed, and then starts an AddContactTask with the entered values. The confirm button is built
 * with no listener and gets its real handler once the dialog is shown. Because of this, a failed
 * check leaves the dialog open and puts an error on the field. Before the task starts, the stored
 * "expires_in" value is checked. If BitmapUtils.isExpired reports it as expired, a token refresh
 * is requested and the task starts from the success callback instead.
 */
package com.calrenor.dialogs2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.calrenor.appstate.SessionManager;
import com.calrenor.appstate.TokenManager;
import com.calrenor.common.AppPreferences;
import com.calrenor.common.LayoutIds;
import com.calrenor.common.ResourceIds;
import com.calrenor.common.ViewIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.BaseActivity;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.recipients.AddContact;
import com.calrenor.sdk.asynctasks.v3.recipients.AddContactTask;

public class AddContactDialog extends DialogFragment {
	/**
	 * Assigned in onCreateDialog from the inflated layout. Until then it is null, so getName and
	 * getEmail would throw a NullPointerException.
	 */
	public EditText nameInput;

	public EditText emailInput;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The title is upper-cased and colored with the session header color over its whole
		// length.
		final SpannableString s = new SpannableString(
				getString(ResourceIds.addContactTitle).toUpperCase());
		s.setSpan(new ForegroundColorSpan(SessionManager.getHeaderColor()), 0,
				getString(ResourceIds.addContactTitle).length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setTitle(s);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(LayoutIds.addContactDialog, null);
		builder.setView(view);
		nameInput = (EditText) view.findViewById(ViewIds.contactName);
		emailInput = (EditText) view.findViewById(ViewIds.contactEmail);
		// The listener is null here because onShow replaces the button's click handler. That
		// replacement skips the automatic dismiss, which lets validation keep the dialog open.
		builder.setPositiveButton(
				getActivity().getString(ResourceIds.confirmButtonText), null);
		builder.setNegativeButton(ResourceIds.cancelButtonText,
				new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AddContactDialog.this.dismiss();
					}
				});
		// Create the AlertDialog object and return it
		final AlertDialog dialog = builder.create();
		// Opens the soft keyboard as soon as the dialog appears.
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// Looked up in onShow because the dialog's buttons are available only once it is
				// showing.
				Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The name is checked first, so at most one field shows an error per
						// press.
						if (nameInput.getText().toString().isEmpty()) {
							nameInput
									.setError(getActivity().getString(ResourceIds.nameRequiredError));
							return;
						}
						// An empty address, or one that BitmapUtils.isValidEmail rejects, gets the
						// invalid-email error.
						if (emailInput.getText().toString().isEmpty()
								|| !BitmapUtils.isValidEmail(emailInput.getText()
										.toString())) {
							emailInput
									.setError(getActivity().getString(ResourceIds.invalidEmailError));
							return;
						}
						// Captured before dismiss so the auth callbacks, which run later, still
						// have an activity to build the task and handle failures.
						final Activity activity = getActivity();
						AddContactDialog.this.dismiss();
						// If "expires_in" was never stored, the default of 0 is passed to
						// isExpired.
						if (BitmapUtils.isExpired(AppPreferences
								.getLongSetting("expires_in", 0L))) {
							TokenManager.getInstance().requestAccessToken(getActivity(),
									"refresh_token");
							TokenManager.getInstance().setAuthCallback(
									new TokenManager.AuthCallback() {
										@Override
										public void onSuccess(AuthenticationResponse authenticationResponse) {
											// Reads the values from the EditText fields, which
											// still hold the views after the dialog is dismissed.
											AddContact addContact = new AddContact(emailInput.getText().toString(),nameInput.getText().toString());
											AddContactTask executor = new AddContactTask(
													activity);
											executor.executeOnExecutor(
													AsyncTask.THREAD_POOL_EXECUTOR,
													addContact);
										}

										@Override
										public void onFailure(
												AuthenticationResponse authenticationResponse) {
											((BaseActivity) activity)
													.handleAuthenticationFailure(authenticationResponse);
										}
									});
						} else {
							// The token is still valid, so the task starts at once on the shared
							// thread pool executor rather than AsyncTask's serial default.
							AddContact addContact = new AddContact(emailInput.getText().toString(),nameInput.getText().toString());
							AddContactTask executor = new AddContactTask(
									getActivity());
							executor.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									addContact);
						}
					}
				});
			}
		});
		// The dialog is shown here before it is returned, which fires the show listener that wires
		// up the confirm button.
		dialog.show();
		return dialog;
	}

	public String getEmail() {
		return emailInput.getText().toString();
	}

	public String getName() {
		return nameInput.getText().toString();
	}

}
