/*
 * Shows a dialog for editing a workflow message. It is prefilled from the "message" argument and
 * shows a live count as length/255. Confirm rejects a blank or whitespace-only message. Otherwise
 * it dismisses the dialog and sends UpdateWorkflowDetails with the current package id and the
 * message text, after a token refresh if the stored expiry has passed. When the
 * "is_workflow_locked" argument is true, the confirm button and the message field are disabled
 * once the dialog is shown.
 */
package com.calrenor.dialogs2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calrenor.appstate.PackageHelper;
import com.calrenor.appstate.SessionManager;
import com.calrenor.appstate.TokenManager;
import com.calrenor.common.AppPreferences;
import com.calrenor.common.LayoutIds;
import com.calrenor.common.ResourceIds;
import com.calrenor.common.ViewIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.BaseActivity;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.recipients.UpdateWorkflowDetails;
import com.calrenor.sdk.asynctasks.v3.recipients.UpdateWorkflowDetailsTask;

public class UpdateWorkflowDialog extends DialogFragment {
	private EditText messageInput;
	private TextView counterView;
	/**
	 * Read from the arguments in onCreateDialog and used only after the dialog is shown.
	 */
	private boolean workflowLocked = false;

	public static UpdateWorkflowDialog newInstance(String message, boolean is_workflow_locked) {
		UpdateWorkflowDialog f = new UpdateWorkflowDialog();
		Bundle args = new Bundle();
		args.putString("message", message);
		args.putBoolean("is_workflow_locked", is_workflow_locked);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final SpannableString s = new SpannableString(
				getString(ResourceIds.workflowMessageTitle).toUpperCase());
		s.setSpan(new ForegroundColorSpan(SessionManager.getHeaderColor()), 0,
				getString(ResourceIds.workflowMessageTitle).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setTitle(s);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(LayoutIds.workflowMessageDialog, null);
		builder.setView(view);
		messageInput = (EditText) view.findViewById(ViewIds.workflowMessage);
		counterView= (TextView) view.findViewById(ViewIds.messageCharacterCount);
		// The watcher only updates the displayed count. It does not cap the text at 255.
		messageInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s!=null){
					counterView.setText(s.length()+"/255");
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Appended after the watcher is attached, so the prefill updates the counter. A
		// 12-character message shows "12/255".
		if(getArguments().get("message")!=null){
			messageInput.append((String)getArguments().get("message"));
		}
		// Bundle.get returns null only when the key is absent, so a missing flag leaves the dialog
		// unlocked.
		if(getArguments().get("is_workflow_locked")!=null){
			workflowLocked = (Boolean) getArguments().get("is_workflow_locked");
		}
		// No listener is set here. onShow replaces the click handler so an empty message keeps the
		// dialog open.
		builder.setPositiveButton(
				getString( ResourceIds.confirmButtonText), null);
		builder.setNegativeButton(ResourceIds.cancelButtonText,
				new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UpdateWorkflowDialog.this.dismiss();
					}
				});
		// Create the AlertDialog object and return it
		final AlertDialog dialog = builder.create();
		// Pans the window instead of forcing the keyboard open.
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Trimmed only for the emptiness check. The text sent keeps its
						// surrounding whitespace.
						if (messageInput.getText().toString().trim().isEmpty()) {
							messageInput
									.setError(getString(ResourceIds.messageRequiredError));
							return;
						}
						// Captured before dismiss because both auth callbacks use it after the
						// fragment has been dismissed.
						final Activity activity = getActivity();
						UpdateWorkflowDialog.this.dismiss();
						if (BitmapUtils.isExpired(AppPreferences
								.getLongSetting("expires_in", 0L))) {
							TokenManager.getInstance().requestAccessToken(activity,
									"refresh_token");
							TokenManager.getInstance().setAuthCallback(
									new TokenManager.AuthCallback() {
										@Override
										public void onSuccess(AuthenticationResponse authenticationResponse) {
											UpdateWorkflowDetails updateWorkflow =
													new UpdateWorkflowDetails(PackageHelper.getInstance(activity).getPackageId(), null, false, messageInput.getText().toString());
											UpdateWorkflowDetailsTask executor = new UpdateWorkflowDetailsTask(
													activity);
											// Uses AsyncTask's default serial executor, unlike the
											// thread pool used by the other dialogs.
											executor.execute(updateWorkflow);
										}

										@Override
										public void onFailure(
												AuthenticationResponse authenticationResponse) {
											((BaseActivity) activity)
													.handleAuthenticationFailure(authenticationResponse);
										}
									});
						} else {
							UpdateWorkflowDetails updateWorkflow =
									new UpdateWorkflowDetails(PackageHelper.getInstance(getActivity()).getPackageId(), null, false, messageInput.getText().toString());
							UpdateWorkflowDetailsTask executor = new UpdateWorkflowDetailsTask(
									getActivity());
							executor.execute(updateWorkflow);
						}
					}
				});
			}
		});
		dialog.show();
		// Applied after show, when the positive button exists. The click listener set in onShow
		// still exists, but the disabled button cannot be pressed.
		if(workflowLocked){
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
			messageInput.setEnabled(false);
		}
		return dialog;
	}

}
