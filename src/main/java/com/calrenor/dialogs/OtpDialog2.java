/*
 * A dialog that asks for an SMS one-time code sent to a mobile number and starts a background task
 * either to resend the code or to verify it. newInstance puts the number and the positive-button
 * label into the arguments, and onCreate reads them back and keeps the host activity. Later steps
 * depend on that activity. onCreateDialog builds the view, keeps the resend link disabled for the
 * plan's retry duration, and wires the buttons. Resend and verify each dismiss the dialog first.
 * If the saved token expiry has passed, they refresh the token before running the task.
 */
package com.calrenor.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calrenor.R;
import com.calrenor.activities.BrandedActivity;
import com.calrenor.appstate.AccountPermissions;
import com.calrenor.appstate.TokenManager;
import com.calrenor.common.AppPreferences;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.dialogs2.DashedInputDialog;
import com.calrenor.sdk.apis.authentication.AuthenticationViaOTP;
import com.calrenor.sdk.apis.authentication.OtpVerification;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.tasks.OtpAuthenticationTask;
import com.calrenor.tasks.OtpVerificationTask;

public class OtpDialog2 extends DashedInputDialog implements TextWatcher {

    /**
     * Read from the arguments in onCreate; it builds the resend request and is shown masked in the
     * note.
     */
    private String mobileNo;

    /**
     * Captured in onCreate so the token callbacks and the tasks, which run after dismiss(), still
     * have a context to use.
     */
    private Activity activity;

    /**
     * Label for the positive button, taken from the arguments.
     */
    private String buttonLabel;

    public OtpDialog2() {
        super();
    }

    /**
     * The keys written here must match the ones onCreate reads. The values are stored with
     * putSerializable and read with getString, which works because String is Serializable.
     */
    public static OtpDialog2 newInstance(String mobileNo, String buttonLabel) {
        final OtpDialog2 frag = new OtpDialog2();

        Bundle args = new Bundle();
        args.putSerializable("mobile_no", mobileNo);
        args.putSerializable("button_label", buttonLabel);

        frag.setArguments(args);
        return frag;
    }

    /**
     * The expiry check reads the long setting "expires_in", with 0 when it is absent. If it has
     * passed, the stored refresh token is removed and a refresh runs, and the resend request is
     * only sent from onSuccess. Otherwise the request goes out at once. Both paths run
     * OtpAuthenticationTask on the thread pool with the verify button text.
     */
    public void resendOtp() {
        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0))) {
            TokenManager.getInstance().removeToken(activity, "refresh_token");
            TokenManager.getInstance().refreshToken(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse token) {
                    final AuthenticationViaOTP otpAuth = new AuthenticationViaOTP(mobileNo);
                    // Uses activity.getString because this callback can run after the fragment is
                    // detached, when the fragment's own getString would throw.
                    final OtpAuthenticationTask otpAuthenticationTask = new OtpAuthenticationTask(activity, activity.getString(R.string.VERIFY_SMS_OTP_BUTTON_TEXT_VERIFY));
                    otpAuthenticationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, otpAuth);
                }

                // A failed refresh is handed to the host's handleUnauthorized, so the host must be
                // a BrandedActivity.
                @Override
                public void onError(AuthenticationResponse response) {
                    ((BrandedActivity) activity).handleUnauthorized(response);
                }
            });
        }
        else {
            final AuthenticationViaOTP otpAuth = new AuthenticationViaOTP(mobileNo);
            final OtpAuthenticationTask otpAuthenticationTask = new OtpAuthenticationTask(activity, getString(R.string.VERIFY_SMS_OTP_BUTTON_TEXT_VERIFY));
            otpAuthenticationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, otpAuth);
        }
    }

    /**
     * Same token pattern as resendOtp, but it sends the typed code to OtpVerificationTask instead.
     */
    public void verifyOtp() {
        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0))) {
            TokenManager.getInstance().removeToken(activity, "refresh_token");
            TokenManager.getInstance().refreshToken(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse token) {
                    // Hyphens are stripped before sending, so "123-456" is sent as "123456".
                    final OtpVerification verification = new OtpVerification(inputField.getText().toString().replace("-", ""));
                    final OtpVerificationTask otpVerificationTask = new OtpVerificationTask(activity, activity.getString(R.string.VERIFY_SMS_OTP_BUTTON_TEXT_VERIFY));
                    otpVerificationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, verification);
                }

                @Override
                public void onError(AuthenticationResponse response) {
                    ((BrandedActivity) activity).handleUnauthorized(response);
                }
            });
        }
        else {
            final OtpVerification verification = new OtpVerification(inputField.getText().toString().replace("-", ""));
            final OtpVerificationTask otpVerificationTask = new OtpVerificationTask(activity, getString(R.string.VERIFY_SMS_OTP_BUTTON_TEXT_VERIFY));
            otpVerificationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, verification);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not cancelable, so back presses and outside taps do nothing and only the dialog's
        // buttons close it.
        setCancelable(false);
        // Requires creation through newInstance; without arguments, getArguments() is null and
        // this line throws.
        mobileNo = getArguments().getString("mobile_no");
        buttonLabel = getArguments().getString("button_label");
        activity = getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Depends on the activity field set in onCreate, which the framework calls before
        // onCreateDialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        //inject primary color to dialog title
        final String otpTitle = getString(R.string.VIEWER_TITLE_OTP);
        // The title is upper-cased and tinted with the host's level-one color.
        final SpannableString s = new SpannableString(getString(R.string.VIEWER_TITLE_OTP).toUpperCase());
        s.setSpan(new ForegroundColorSpan(((BrandedActivity) activity).getLevelOneColor()), 0, otpTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setTitle(s);

        // A null parent is passed because the AlertDialog supplies the container once setView is
        // called.
        final View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_otp_authentication, null);
        builder.setView(rootView);

        resendButton = (TextView)rootView.findViewById(R.id.resend_otp);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the resend starts; a fresh dialog is needed to enter
                // the new code.
                dismiss();
                resendOtp();
            }
        });

        // The link starts disabled and grey, and the delayed runnable below re-enables it.
        resendButton.setEnabled(false);
        resendButton.setTextColor(Color.GRAY);

        // The delay is the plan's retry duration times 1000, so a setting of 30 re-enables the
        // link after 30000 ms. The guard skips the update when the view or activity is gone by
        // then.
        resendButton.postDelayed(new Runnable() {
            public void run() {
                if (resendButton == null || getActivity() == null) {
                    return;
                }
                resendButton.setEnabled(true);
                resendButton.setTextColor(ContextCompat.getColor(activity, android.R.color.holo_blue_light));
            }
        }, AccountPermissions.getAccountDetail(activity).getServicePlan().getSettings().getSmsOtpRetryDuration() * 1000);

        inputField = (EditText)rootView.findViewById(R.id.otp);
        // The dialog itself is registered as the watcher for every edit of the code field.
        inputField.addTextChangedListener(this);
        setMaxLength(AccountPermissions.getAccountDetail(activity).getServicePlan().getSettings().getSmsOtpLength());

        final TextView note = (TextView)rootView.findViewById(R.id.note);
        // The note ends with the masked mobile number after the panel text.
        note.setText(getString(R.string.VERIFY_MOBILE_NUMBER_OTP_PANEL_NOTES) + " " + BitmapUtils.maskText(mobileNo));

        // A null listener is given here and the real one is set after show(). Clicking then no
        // longer closes the dialog automatically, so an empty field can show an error and stay
        // open.
        builder.setPositiveButton(buttonLabel, null);
        builder.setNegativeButton(getString(R.string.COMMON_CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // show() must come before getButton, which returns null until the dialog has been shown.
        alertDialog.show();

        alertDialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Empty input keeps the dialog open with an error on the field; any other text
                // dismisses the dialog and starts verification.
                if(!inputField.getText().toString().isEmpty()) {
                    dismiss();
                    verifyOtp();
                } else {
                    inputField.setError(getString(R.string.VIEWER_DOCUMENT_ACCESS_ERROR_OTP));
                }
            }
        });

        return alertDialog;

    }


}
