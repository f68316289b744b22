/*
 * Asks the signer for the one-time code sent to their mobile number, uses it to sign a document
 * field, and offers a link to request a new code. onCreateDialog copies the signing details from
 * the arguments into fields, starts a timer that enables the resend link after the retry duration,
 * and attaches the submit handler once the dialog is shown. On submit, the code with its dashes
 * removed goes to the host. Then, depending on the field type, the host's form-field step or
 * submitSignature continues the signing, and submitSignature builds and runs the SignDocument
 * task. Each network call waits for a token refresh first when the stored token has expired.
 */
package com.calrenor.dialogs2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calrenor.common.AppPreferences;
import com.calrenor.common.LayoutIds;
import com.calrenor.common.ResourceIds;
import com.calrenor.common.ViewIds;
import com.calrenor.appstate.AccountPermissions;
import com.calrenor.appstate.SessionManager;
import com.calrenor.appstate.TokenManager;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.BaseActivity;
import com.calrenor.sdk.activities.BaseSigningActivity;
import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.documents.SignDocument;
import com.calrenor.sdk.apis.v3.permissions.SignatureOtp;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.apis.v3.settings.responses.SignatureSettingsResponse;
import com.calrenor.sdk.asynctasks.v3.documents.SignDocumentTask;
import com.calrenor.sdk.asynctasks.v3.permissions.SignatureOtpTask;

public class SignatureOtpDialog
	extends DashedInputDialog {
	/**
	 * All of these are copied from the arguments in onCreateDialog. submitSignature and the click
	 * handlers read them later, so none of those can run before the dialog is built.
	 */
	private String fieldName;
	private String fieldType;
	private String mobileNumber;
	private String documentId;
	private String signatureImage;
	private GetWorkflowDetailsResponse workflowDetails;
	private String password;
	private String reason;

	/**
	 * Supplies the signing location and contact information for the sign request, so it and its
	 * signature entry must be non-null when submitSignature runs.
	 */
	private SignatureSettingsResponse signatureSettings;

	// Host that showed the dialog; the sign task still needs it once the dialog has closed.
	private Activity hostActivity;

	/**
	 * Builds the sign request from the stored package, document, field and image, then adds the
	 * password, reason, location and contact info. The code from inputField is sent with every
	 * dash removed, so "123-456" goes out as "123456". It runs on hostActivity because it is
	 * called after the dialog is dismissed, sometimes from a token callback.
	 */
	public void submitSignature() {
		SignDocument request = new SignDocument(workflowDetails.getPackageId(), documentId, fieldName, signatureImage);
		request.setPassword(password);
		request.setReason(reason);
		request.setLocation(signatureSettings.getSignature().getSigningLocation());
		request.setContactInfo(signatureSettings.getSignature().getContactInformation());
		request.setOtp(inputField.getText().toString().replace("-", ""));
		new SignDocumentTask(hostActivity).execute(new SignDocument[] {
			request
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Back presses and taps outside no longer close the dialog, so it ends only through
		// cancel, submit or resend.
		this.setCancelable(false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Captured first so later callbacks still have a host after the fragment is detached.
		this.hostActivity = this.getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		SpannableString styledTitle = new SpannableString(this.getString(ResourceIds.titleSignatureOtp).toUpperCase());
		styledTitle.setSpan(new ForegroundColorSpan(SessionManager.getHeaderColor()), 0, this.getString(ResourceIds.titleSignatureOtp).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setTitle(styledTitle);
		View view = this.getActivity().getLayoutInflater().inflate(LayoutIds.dialogSignatureOtp, null);
		// The workflow details provide the package id used by every request this dialog sends.
		this.workflowDetails = (GetWorkflowDetailsResponse)this.getArguments().get("workflow_details");
		this.fieldName = this.getArguments().getString("field_name");
		this.mobileNumber = this.getArguments().getString("mobile_number");
		this.fieldType = this.getArguments().getString("field_type");
		this.documentId = this.getArguments().getString("document_id");
		this.signatureImage = this.getArguments().getString("signature_image");
		this.password = this.getArguments().getString("password");
		this.reason = this.getArguments().getString("reason");
		// groupLimit is read from "otp_length" and lengthLimit from "otp_retry_duration"; the
		// latter is the resend delay in seconds.
		this.groupLimit = this.getArguments().getInt("otp_length");
		this.lengthLimit = this.getArguments().getInt("otp_retry_duration");
		// Fall back to the retry duration of the account's service plan
		if (lengthLimit == 0 && AccountPermissions.getAccountDetail(getActivity()) != null) {
			lengthLimit = AccountPermissions.getAccountDetail(getActivity()).getServicePlan().getSettings().getSmsOtpRetryDuration();
		}

		this.signatureSettings = (SignatureSettingsResponse)this.getArguments().getSerializable("signature_settings");
		((TextView)view.findViewById(ViewIds.otpMessage)).setText(this.getString(ResourceIds.otpSentTo) + " " + BitmapUtils.maskText(this.mobileNumber));
		this.counterView = (TextView)view.findViewById(ViewIds.resendOtp);
		this.counterView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clicked) {
				// Resending closes this dialog first, then requests a new code for the same
				// package, document and field.
				dismiss();
				String type = fieldType;
				// Only the two signature types and "in_person" request a new code, and all of them
				// build the same SignatureOtp request. Any other field type just closes the
				// dialog.
				switch (type) {
					case "digital_signature":
					case "electronic_signature": {
						if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L))) {
							TokenManager.getInstance().requestToken(getActivity(), "refresh_token");
							TokenManager.getInstance().setAuthCallback(new TokenManager.AuthCallback() {

								@Override
								public void onFailure(AuthenticationResponse response) {
									((BaseActivity) hostActivity).onAuthenticationFailed(response);
								}

								@Override
								public void onSuccess(AuthenticationResponse response) {
									SignatureOtp request = new SignatureOtp(workflowDetails.getPackageId(), documentId, fieldName);
									new SignatureOtpTask(hostActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new SignatureOtp[] {
										request
									});
								}
							});
							// Returns so the immediate request below is skipped; the
							// refreshed-token callback sends it instead.
							return;
						}

						SignatureOtp signatureRequest = new SignatureOtp(workflowDetails.getPackageId(), documentId, fieldName);
						new SignatureOtpTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new SignatureOtp[] {
							signatureRequest
						});
						break;
					}
					case "in_person":
						if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L))) {
							TokenManager.getInstance().requestToken(getActivity(), "refresh_token");
							TokenManager.getInstance().setAuthCallback(new TokenManager.AuthCallback() {

								@Override
								public void onFailure(AuthenticationResponse response) {
									((BaseActivity) hostActivity).onAuthenticationFailed(response);
								}

								@Override
								public void onSuccess(AuthenticationResponse response) {
									SignatureOtp request = new SignatureOtp(workflowDetails.getPackageId(), documentId, fieldName);
									new SignatureOtpTask(hostActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new SignatureOtp[] {
										request
									});
								}
							});
							return;
						}

						SignatureOtp inPersonRequest = new SignatureOtp(workflowDetails.getPackageId(), documentId, fieldName);
						new SignatureOtpTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new SignatureOtp[] {
							inPersonRequest
						});
				}

			}
		});
		// The resend link stays disabled until the retry duration has passed
		this.counterView.setEnabled(false);
		this.counterView.setTextColor(-7829368);
		// The delay is the retry duration in milliseconds, so 30 seconds gives 30000 ms. The
		// runnable checks for a host because the dialog may have closed before it fires.
		this.counterView.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (counterView != null && getActivity() != null) {
					counterView.setEnabled(true);
					counterView.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.holo_blue_light));
				}

			}
		}, (long)(this.lengthLimit * 1000));
		// The dialog itself watches the code field's text changes, and setMaxLength takes the code
		// length from groupLimit.
		this.inputField = (EditText)view.findViewById(ViewIds.otpInput);
		this.inputField.addTextChangedListener(this);
		this.setMaxLength(this.groupLimit);
		builder.setView(view);
		builder.setPositiveButton(ResourceIds.actionSubmit, (DialogInterface.OnClickListener)null);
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

					// Here the code is checked only for being non-empty; its length is not tested
					// before submitting.
					@Override
					public void onClick(View clicked) {
						if (inputField.getText().toString().isEmpty()) {
							inputField.setError(getString(ResourceIds.errorEmptyOtp));
						} else {
							// Hosts that are a PackageSigner also receive the dash-free code
							// before the dialog closes.
							if (getActivity() instanceof PackageSigner) {
								((PackageSigner)getActivity()).setOtpCode(inputField.getText().toString().replace("-", ""));
							}

							dismiss();
							String type = fieldType;
							switch (type) {
								case "digital_signature":
								case "electronic_signature":
									// For signature fields the host must be a BaseSigningActivity.
									// When it has form fields, fillFormFields carries on from here
									// and submitSignature is not called in this handler.
									if (((BaseSigningActivity)getActivity()).hasAnyFormFields()) {
										((BaseSigningActivity)getActivity()).fillFormFields(false, true, false);
									} else if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L))) {
										TokenManager.getInstance().requestToken(getActivity(), "refresh_token");
										TokenManager.getInstance().setAuthCallback(new TokenManager.AuthCallback() {

											@Override
											public void onFailure(AuthenticationResponse response) {
												((BaseActivity) hostActivity).onAuthenticationFailed(response);
											}

											@Override
											public void onSuccess(AuthenticationResponse response) {
												submitSignature();
											}
										});
									} else {
										submitSignature();
									}
									break;
								// In-person signing skips the form-field check and submits
								// directly, after a token refresh when one is needed.
								case "in_person":
									if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L))) {
										TokenManager.getInstance().requestToken(getActivity(), "refresh_token");
										TokenManager.getInstance().setAuthCallback(new TokenManager.AuthCallback() {

											@Override
											public void onFailure(AuthenticationResponse response) {
												((BaseActivity) hostActivity).onAuthenticationFailed(response);
											}

											@Override
											public void onSuccess(AuthenticationResponse response) {
												submitSignature();
											}
										});
									} else {
										submitSignature();
									}
							}

							// Runs after either branch, and also for field types that match no
							// case.
							BitmapUtils.hideKeyboard(getActivity());
						}
					}
				});
			}
		});
		dialog.getWindow().setSoftInputMode(36);
		dialog.show();
		return dialog;
	}
}
