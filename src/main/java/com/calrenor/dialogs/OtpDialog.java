/*
 * Collects a one-time SMS code for login and hands it to the Login activity. newInstance stores
 * the mobile number and the cancel-button label in the arguments. onCreate reads them and caches
 * the activity, which onCreateDialog and every click handler then use. The resend link stays
 * disabled for the account's retry duration, and the input length comes from the account's service
 * plan settings. Submit, resend and cancel each dismiss the dialog and call back into Login.
 */
package com.calrenor.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calrenor.R;
import com.calrenor.activities.BrandedActivity;
import com.calrenor.activities.Login;
import com.calrenor.appstate.AccountPermissions;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.dialogs2.DashedInputDialog;

/**
 * Otp entry fragment.
 */
public class OtpDialog extends DashedInputDialog implements TextWatcher {

    /**
     * Cached in onCreate and cast to both BrandedActivity and Login, so the host must be both.
     */
    private Activity activity;

    private String mobileNumber;

    private String buttonLabel;

    public static OtpDialog newInstance(String mobileNumber, String CancelButtonLabel) {
        OtpDialog fragment = new OtpDialog();
        Bundle args = new Bundle();
        // Stored with putSerializable but read in onCreate with getString, which returns it
        // because the value is a String.
        args.putSerializable("mobile_number", mobileNumber);
        args.putString("button_label", CancelButtonLabel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not cancelable, so the dialog closes only through its buttons or the resend link.
        setCancelable(false);
        mobileNumber = getArguments().getString("mobile_number");
        buttonLabel = getArguments().getString("button_label");
        activity = getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Dialog Title
        String dialogTitle = getString(R.string.VIEWER_TITLE_OTP);
        SpannableString title = new SpannableString(dialogTitle.toUpperCase());
        // Colors the whole title with the host's level-one brand color.
        title.setSpan(new ForegroundColorSpan(((BrandedActivity) activity).getLevelOneColor()), 0,
                dialogTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setTitle(title);

        // Dialog Content
        View home = getActivity().getLayoutInflater().inflate(R.layout.dialog_otp_authentication, null);

        // Resend button, enabled after the retry duration has passed
        resendButton = (TextView) home.findViewById(R.id.resend_otp);
        resendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses first, then asks Login to resend, passing the same label and number it
                // received.
                dismiss();
                ((Login)activity).resendOtp(buttonLabel, mobileNumber);
            }
        });

        // Disabled and grayed out until the delayed task below re-enables it.
        resendButton.setEnabled(false);
        resendButton.setTextColor(Color.GRAY);
        // The retry duration is multiplied by 1000 to get milliseconds, so a setting of 30 enables
        // the link after 30,000 ms.
        resendButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The task can run after the fragment has been detached. It then finds
                // getActivity() null and changes nothing.
                if (resendButton != null && getActivity() != null) {
                    resendButton.setEnabled(true);
                    resendButton.setTextColor(ContextCompat.getColor(activity, android.R.color.holo_blue_light));
                }
            }
        }, AccountPermissions.getAccountDetail(activity).getServicePlan().getSettings().getSmsOtpRetryDuration() * 1000);

        //Otp field
        inputField = (EditText) home.findViewById(R.id.otp);
        inputField.addTextChangedListener(this);
        // Caps the input at the account's configured OTP length.
        setMaxLength(AccountPermissions.getAccountDetail(activity).getServicePlan().getSettings().getSmsOtpLength());

        TextView note = (TextView) home.findViewById(R.id.note);
        // Shows the note followed by the masked mobile number.
        note.setText(getString(R.string.LOGIN_PAGE_INPUT_OTP_NOTE) + " " + BitmapUtils.maskText(mobileNumber));

        builder.setView(home);

        // A null listener keeps AlertDialog from closing on click. The validating listener is
        // attached after show().
        builder.setPositiveButton(getString(R.string.LOGIN_PAGE_TITLE), null);

        builder.setNegativeButton(buttonLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((Login) activity).cancelOtpLogin();
                dismiss();
            }
        });
        inputField.requestFocus();
        AlertDialog dialog = builder.create();
        // Keeps the keyboard up while the dialog is shown. onPause hides it again.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
        // The button only exists once show() has run, so it is fetched after that.
        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Validation for otp field.
                if (inputField.getText().toString().isEmpty()) {
                    // An empty code only shows an error, and the dialog stays open.
                    inputField.setError(getString(R.string.VIEWER_DOCUMENT_ACCESS_ERROR_OTP));
                } else {
                    // The number and code are set on Login before loginWithOtp is called.
                    dismiss();
                    ((Login)activity).setOtpMobileNumber(mobileNumber);
                    ((Login)activity).setOtpCode(inputField.getText().toString());
                    ((Login)activity).loginWithOtp();
                }
            }
        });

        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        // Hides the keyboard before the pause completes, since the dialog forced it to stay
        // visible.
        BitmapUtils.hideKeyboard(getActivity());
        super.onPause();
    }
}
