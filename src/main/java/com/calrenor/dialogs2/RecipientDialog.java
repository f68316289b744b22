/*
 * Shows an input dialog for a recipient placeholder name, then adds that recipient to the current
 * package's workflow or updates it there. newInstance packs the order, signing order, role and
 * existing placeholder into the arguments. onCreateDialog builds the dialog and wires a confirm
 * button that checks the input. On confirm it calls addRecipient when the passed placeholder is
 * empty and updateRecipient otherwise. Both methods read the same arguments plus the typed text,
 * and when the stored token has expired they wait to send until TokenManager reports a refreshed
 * token.
 */
package com.calrenor.dialogs2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.calrenor.common.AppPreferences;
import com.calrenor.common.LayoutIds;
import com.calrenor.common.ResourceIds;
import com.calrenor.common.ViewIds;
import com.calrenor.appstate.PackageHelper;
import com.calrenor.appstate.SessionManager;
import com.calrenor.appstate.TokenManager;
import com.calrenor.common.model.Recipient;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.BaseActivity;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.recipients.AddRecipientToWorkflow;
import com.calrenor.sdk.apis.v3.recipients.UpdateRecipient;
import com.calrenor.sdk.asynctasks.v3.recipients.AddRecipientToWorkflowTask;
import com.calrenor.sdk.asynctasks.v3.recipients.UpdateRecipientTask;

import java.util.ArrayList;

public class RecipientDialog
	extends DialogFragment {
	/**
	 * Set in onCreateDialog and read by addRecipient and updateRecipient, so those methods can
	 * only run after the dialog has been built.
	 */
	private EditText recipientInput;

	/**
	 * The placeholder argument also picks the mode: an empty string opens the dialog for adding,
	 * any other text for editing. It must not be null, because onCreateDialog and the confirm
	 * handler call isEmpty on it.
	 */
	public static RecipientDialog newInstance(int order, int signingOrder, String role, String placeholder) {
		RecipientDialog dialog = new RecipientDialog();
		Bundle args = new Bundle();
		args.putInt("order", order);
		args.putInt("signing_order", signingOrder);
		args.putString("role", role);
		args.putString("placeholder", placeholder);
		dialog.setArguments(args);
		return dialog;
	}

	public void addRecipient() {
		// The workflow request takes a list, so the single new recipient is wrapped in a
		// one-element list.
		final ArrayList<Recipient> recipients = new ArrayList<>();
		// Kept in a final local so the token callback, which may run after the dialog has closed,
		// still has a host to start the task with and to report failures to.
		final Activity activity = getActivity();
		Recipient recipient = new Recipient();
		recipient.setOrder(getArguments().getInt("order"));
		recipient.setSigningOrder(getArguments().getInt("signing_order"));
		recipient.setRole(getArguments().getString("role"));
		recipient.setPlaceholder(this.recipientInput.getText().toString());
		// Every recipient built here has type "placeholder", and its placeholder is the text typed
		// into the dialog.
		recipient.setType("placeholder");
		recipients.add(recipient);
		// Refresh the access token first when it has expired
		if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L))) {
			TokenManager.getInstance().requestToken(getActivity(), "refresh_token");
			// The add request is built only inside onSuccess, so nothing is sent if the refresh
			// fails. onFailure passes the response to the host, which must be a BaseActivity for
			// the cast to succeed.
			TokenManager.getInstance().setAuthCallback(new TokenManager.AuthCallback() {

				@Override
				public void onFailure(AuthenticationResponse response) {
					((BaseActivity) activity).onAuthenticationFailed(response);
				}

				@Override
				public void onSuccess(AuthenticationResponse response) {
					AddRecipientToWorkflow request = new AddRecipientToWorkflow(PackageHelper.getInstance(activity).getPackageId(), recipients);
					new AddRecipientToWorkflowTask(activity).execute(new AddRecipientToWorkflow[] {
						request
					});
				}
			});
		} else {
			// The token is still valid, so the request goes out at once for the same package id.
			AddRecipientToWorkflow request = new AddRecipientToWorkflow(PackageHelper.getInstance(getActivity()).getPackageId(), recipients);
			new AddRecipientToWorkflowTask(getActivity()).execute(new AddRecipientToWorkflow[] {
				request
			});
		}
	}

	/**
	 * Follows the same steps as addRecipient, except that the single recipient is passed straight
	 * to UpdateRecipient rather than in a list.
	 */
	public void updateRecipient() {
		final Recipient recipient = new Recipient();
		final Activity activity = getActivity();
		recipient.setOrder(getArguments().getInt("order"));
		recipient.setSigningOrder(getArguments().getInt("signing_order"));
		recipient.setRole(getArguments().getString("role"));
		recipient.setPlaceholder(this.recipientInput.getText().toString());
		recipient.setType("placeholder");
		if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L))) {
			TokenManager.getInstance().requestToken(getActivity(), "refresh_token");
			TokenManager.getInstance().setAuthCallback(new TokenManager.AuthCallback() {

				@Override
				public void onFailure(AuthenticationResponse response) {
					((BaseActivity) activity).onAuthenticationFailed(response);
				}

				@Override
				public void onSuccess(AuthenticationResponse response) {
					UpdateRecipient request = new UpdateRecipient(PackageHelper.getInstance(activity).getPackageId(), recipient);
					new UpdateRecipientTask(activity).execute(new UpdateRecipient[] {
						request
					});
				}
			});
		} else {
			UpdateRecipient request = new UpdateRecipient(PackageHelper.getInstance(getActivity()).getPackageId(), recipient);
			new UpdateRecipientTask(getActivity()).execute(new UpdateRecipient[] {
				request
			});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String title;
		// The title uses the same test as the confirm handler, so an empty placeholder shows the
		// add title and any other value shows the edit title.
		if (getArguments().getString("placeholder").isEmpty()) {
			title = getString(ResourceIds.titleAddPlaceholder).toUpperCase();
		} else {
			title = getString(ResourceIds.titleEditPlaceholder).toUpperCase();
		}

		SpannableString styledTitle = new SpannableString(title);
		// The colour covers the whole uppercased title.
		styledTitle.setSpan(new ForegroundColorSpan(SessionManager.getHeaderColor()), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setTitle(styledTitle);
		View view = getActivity().getLayoutInflater().inflate(LayoutIds.dialogPlaceholder, null);
		builder.setView(view);
		this.recipientInput = (EditText)view.findViewById(ViewIds.placeholderInput);
		this.recipientInput.setText(this.getArguments().getString("placeholder"));
		// Moves the cursor to the end of the prefilled text, so typing extends it rather than
		// inserting at the start.
		this.recipientInput.setSelection(this.recipientInput.getText().length());
		// Registered with a null listener only so the button is created; its real handler is
		// attached in onShow.
		builder.setPositiveButton(this.getString(ResourceIds.actionConfirm).toUpperCase(), (DialogInterface.OnClickListener)null);
		builder.setNegativeButton(ResourceIds.actionCancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dismiss();
			}
		});
		final AlertDialog dialog = builder.create();
		// Shows the keyboard when the dialog opens.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialogInterface) {
				// The positive button exists only once the dialog is
				// shown, which is why this is done here.
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

					// Replacing the button's own click listener stops AlertDialog from closing
					// automatically. An empty entry therefore leaves the dialog open with an error
					// on the field, and only non-empty text closes it and sends a request.
					@Override
					public void onClick(View clicked) {
						if (recipientInput.getText().toString().isEmpty()) {
							recipientInput.setError(getActivity().getString(ResourceIds.errorEmptyPlaceholder));
						} else {
							dismiss();
							// An empty original placeholder means a new recipient is added;
							// otherwise the existing one is updated.
							if (getArguments().getString("placeholder").isEmpty()) {
								addRecipient();
							} else {
								updateRecipient();
							}
						}
					}
				});
			}
		});
		dialog.show();
		return dialog;
	}
}
