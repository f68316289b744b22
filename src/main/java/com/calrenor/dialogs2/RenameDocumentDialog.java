/*
 * Lets the user type a new name for one document and sends a rename request for it within the
 * current package. onCreate reads the document id and current name from the arguments, and
 * onCreateDialog prefills the input with that name. On confirm the trimmed text is checked and the
 * request runs on the thread-pool executor, after a token refresh when the stored token has
 * expired.
 */
package com.calrenor.dialogs2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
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
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.BaseActivity;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.documents.RenameDocument;
import com.calrenor.sdk.asynctasks.v3.documents.RenameDocumentTask;

public class RenameDocumentDialog
	extends DialogFragment {
	/**
	 * Read from the "document_ID" and "document_name" arguments in onCreate, which runs before
	 * onCreateDialog uses them.
	 */
	private String documentId;
	private String documentName;
	private EditText nameInput;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.documentId = this.getArguments().getString("document_ID");
		this.documentName = this.getArguments().getString("document_name");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		SpannableString styledTitle = new SpannableString(this.getString(ResourceIds.titleRenameDocument).toUpperCase());
		styledTitle.setSpan(new ForegroundColorSpan(SessionManager.getHeaderColor()), 0, this.getString(ResourceIds.titleRenameDocument).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setTitle(styledTitle);
		View view = this.getActivity().getLayoutInflater().inflate(LayoutIds.dialogRenameDocument, null);
		builder.setView(view);
		this.nameInput = (EditText)view.findViewById(ViewIds.documentNameInput);
		// Adds the current name to the empty field, so the user edits it rather than retyping it.
		this.nameInput.append(this.documentName);
		// Null listener here; the checking handler is set once the dialog is shown, which also
		// keeps AlertDialog from closing it on an empty entry.
		builder.setPositiveButton(this.getString(ResourceIds.actionConfirm), (DialogInterface.OnClickListener)null);
		builder.setNegativeButton(ResourceIds.actionCancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dismiss();
			}
		});
		final AlertDialog dialog = builder.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialogInterface) {
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View clicked) {
						// Whitespace-only names count as empty, so "   " shows the error. The name
						// sent is trimmed the same way, so "  Report " becomes "Report".
						if (nameInput.getText().toString().trim().isEmpty()) {
							nameInput.setError(RenameDocumentDialog.this.getString(ResourceIds.errorEmptyDocumentName));
						} else {
							// The dialog closes before the request is sent, so the activity and
							// name are captured first for use in the token callback.
							final Activity activity = getActivity();
							final String newName = nameInput.getText().toString().trim();
							dismiss();
							// Refresh the access token first when it has expired
							if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L))) {
								TokenManager.getInstance().requestToken(getActivity(), "refresh_token");
								TokenManager.getInstance().setAuthCallback(new TokenManager.AuthCallback() {

									@Override
									public void onFailure(AuthenticationResponse response) {
										((BaseActivity) activity).onAuthenticationFailed(response);
									}

									@Override
									public void onSuccess(AuthenticationResponse response) {
										// Built only after a successful refresh, using the
										// captured activity and name because the fragment may
										// already be detached.
										RenameDocument request = new RenameDocument(PackageHelper.getInstance(activity).getPackageId(), documentId, newName);
										// executeOnExecutor lets the rename run alongside other
										// tasks instead of queueing behind them on AsyncTask's
										// default serial executor.
										new RenameDocumentTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new RenameDocument[] {
											request
										});
									}
								});
							} else {
								// The token is still valid, so the request is built and sent at
								// once with the same trimmed name.
								RenameDocument request = new RenameDocument(PackageHelper.getInstance(getActivity()).getPackageId(), documentId, nameInput.getText().toString().trim());
								new RenameDocumentTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new RenameDocument[] {
									request
								});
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
