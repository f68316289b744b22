/*
 * Collects one-time codes sent by SMS, by email or both, and submits them through SessionManager.
 * newInstance stores a Response that onCreate sorts into either an OtpResponse or an
 * OTPAuthResponse, and onCreateDialog uses that choice to build the message and decide which
 * inputs are shown. The Verify button checks the inputs and then sends a single combined code
 * (OtpResponse) or a list of typed codes (OTPAuthResponse). Resend is enabled after a 5-second
 * delay and logs out, while Cancel finishes the host activity with RESULT_CANCELED. The input
 * fields, the resend button and activity are declared in BaseOtpDialog.
 */
package app.auth.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.core.IdRes;
import app.core.LayoutRes;
import app.core.MessageIds;
import app.core.util.DeviceUtils;
import app.core.util.DialogHelper;
import app.fingerprint.SessionManager;

import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.activities.ThemedActivity;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.apis.authentication.responses.OTPAuthResponse;
import com.fenmevex.sdk.apis.authentication.responses.OtpResponse;
import com.fenmevex.sdk.models.OTPVerifyInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OtpDialog extends BaseOtpDialog {

  /**
   * After onCreate, a non-null argument fills exactly one of authResponse and otpResponse;
   * otpResponse being non-null selects the combined-code path.
   */
  private OTPAuthResponse authResponse;
  private OtpResponse otpResponse;
  /**
   * Both sent-to values are filled only by loadSentTo and stay null when no entry of that type
   * exists.
   */
  private String smsSentTo;
  private String emailSentTo;
  private TextView message;
  private String title;

  /**
   * An empty result intent is passed so the caller receives RESULT_CANCELED with no extras.
   */
  private void finishWithCancel() {
    Intent intent = new Intent();
    activity.setResult(Activity.RESULT_CANCELED, intent);
    activity.finish();
  }

  /**
   * Entries are matched by exact type string; any other type is ignored, and a later entry of the
   * same type overwrites an earlier one.
   */
  private void loadSentTo() {
    for (OTPAuthResponse.OtpInfo otpInfo : authResponse.getListOtpInfo()) {
      if (otpInfo.getOtpType().equals("EMAIL_OTP")) {
        emailSentTo = otpInfo.getSentTo();
      } else if (otpInfo.getOtpType().equals("SMS_OTP")) {
        smsSentTo = otpInfo.getSentTo();
      }
    }
  }

  /**
   * The response travels in the fragment arguments under "otp_response", so it is restored when
   * the fragment is recreated.
   */
  public static OtpDialog newInstance(Response response) {

    OtpDialog dialog = new OtpDialog();
    Bundle args = new Bundle();
    args.putSerializable("otp_response", response);
    dialog.setArguments(args);
    return dialog;
  }

  private void passResponse(AuthenticationResponse response) {
    ((ThemedActivity) activity).saveAuthentication(response);
  }

  /**
   * Only visible inputs are sent, each with its hyphens removed, so "123-456" is sent as "123456";
   * a field hidden in onCreateDialog adds no entry.
   */
  private void verifyOtp() {
    List<OTPVerifyInfo> infoList = new ArrayList<>();
    if (this.emailInput.getVisibility() == View.VISIBLE) {
      String emailCode = this.emailInput.getText().toString();
      emailCode = emailCode.replace("-", "");
      infoList.add(new OTPVerifyInfo("EMAIL_OTP", emailCode ));
    }
    if (this.smsInput.getVisibility() == View.VISIBLE) {
      String smsCode = smsInput.getText().toString();
      smsCode = smsCode.replace("-", "");
      infoList.add(new OTPVerifyInfo("SMS_OTP", smsCode ));
    }
    SessionManager.getInstance().verifyOtps(activity, infoList, new SessionManager.ResponseCallback() {
      @Override public void onSuccess(Response response) {
        DeviceUtils.hideKeyboard(activity);

        // On success the dialog is dismissed only for a PendingAuthorizationRequest host; with any
        // other host it stays open.
        if (activity instanceof PendingAuthorizationRequest) {
          ((PendingAuthorizationRequest) activity).onAuthenticated((AuthenticationResponse) response);
          dismiss();
        }
      }

      @Override public void onError(Response error) {
        // The server's error description is shown when there is one; otherwise the generic error
        // message is used.
        String errorMsg =
            error != null && error.getErrorDescription() != null ? error.getErrorDescription()
                : activity.getString(MessageIds.ERROR_GENERIC);
        DialogHelper.showError(activity, errorMsg);
      }
    });
  }

  /**
   * Logging out discards the current session, so a new code needs a fresh sign-in.
   */
  public void clearSession() {
    DeviceUtils.hideKeyboard(activity);
    SessionManager.getInstance().logout(activity);
  }

  public void verifyBothOtps() {

    String smsCode = smsInput.getText().toString();
    smsCode = smsCode.replace("-", "");

    String emailCode = emailInput.getText().toString();
    emailCode = emailCode.replace("-", "");

    // The email code comes first: email "111-222" and SMS "333444" become "111222:333444".
    String otpCode = emailCode + ":" + smsCode;

    SessionManager.getInstance().verifyCombinedOtp(activity, otpCode, new SessionManager.ResponseCallback() {
      @Override public void onSuccess(Response response) {
        // The host is also cast to PendingAuthorizationRequest here, so a ThemedActivity host must
        // implement both types.
        if (activity instanceof ThemedActivity) {
          passResponse((AuthenticationResponse) response);
          ((PendingAuthorizationRequest) activity).showAuthorizationFragment();
          DeviceUtils.hideKeyboard(activity);
          dismiss();
        }
      }

      @Override public void onError(Response result) {
        String errorMsg =
            result != null && result.getErrorDescription() != null ? result.getErrorDescription()
                : activity.getString(MessageIds.ERROR_GENERIC);
        DialogHelper.showError(activity, errorMsg);
      }
    });
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setCancelable(false);

    // The argument is read without a null check, so the fragment must be created through
    // newInstance.
    Serializable response = getArguments().getSerializable("otp_response");
    if (response instanceof OtpResponse) {
      otpResponse = (OtpResponse) response;
    } else {
      authResponse = (OTPAuthResponse) response;
    }
    title = activity.getString(MessageIds.TITLE_OTP);
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    int accentColor = SessionManager.getAccentColor();
    SpannableString spannableString = new SpannableString(title.toUpperCase());
    spannableString.setSpan(new ForegroundColorSpan(accentColor), 0, title.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    builder.setTitle(spannableString);

    LayoutInflater inflater = getActivity().getLayoutInflater();
    View v = inflater.inflate(LayoutRes.OTP_LAYOUT, null);
    message = (TextView) v.findViewById(IdRes.MESSAGE);
    resendButton = (TextView) v.findViewById(IdRes.RESEND);
    // Resend closes the dialog and then clears the session rather than asking for a new code
    // directly.
    resendButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        DeviceUtils.hideKeyboard(activity);
        dismiss();
        clearSession();
      }
    });
    // Resend starts disabled and gray until the delayed task below enables it.
    resendButton.setEnabled(false);
    resendButton.setTextColor(Color.GRAY);

    smsInput = (EditText) v.findViewById(IdRes.SMS_CODE);
    smsInput.addTextChangedListener(this);

    emailInput = (EditText) v.findViewById(IdRes.EMAIL_CODE);
    emailInput.addTextChangedListener(this);

    DeviceUtils.showKeyboard(activity);

    // The "$" placeholder in the layout text is replaced with the masked mobile number, and the
    // masked email is appended after a space, so both destinations are named.
    if (otpResponse != null) {
      message.setText(
              message.getText().toString().replace("$", DeviceUtils.maskMobileNumber(otpResponse.getMobileNumber())));
      message.setText(message.getText().toString() + " " + DeviceUtils.maskEmail(otpResponse.getUserEmail()));
    } else {
      loadSentTo();
      // With more than one mode, the template names both destinations; with one mode, SMS is
      // checked before email and the other input is hidden. If neither value is non-empty, the
      // message is unchanged and both inputs stay visible.
      int numModes = authResponse.getListOtpInfo().size();
      if (numModes > 1) {
        message.setText(
            message.getText().toString().replace("$", DeviceUtils.maskMobileNumber(smsSentTo)));
        message.setText(message.getText().toString() + " " + DeviceUtils.maskEmail(emailSentTo));
      } else if(smsSentTo != null && !smsSentTo.isEmpty()){
        String top = getString(MessageIds.SMS_SENT_TO) + " " + DeviceUtils.maskMobileNumber(smsSentTo);
        message.setText(top);
        emailInput.setVisibility(View.GONE);
      } else if(emailSentTo != null && !emailSentTo.isEmpty()){
        String top = getString(MessageIds.EMAIL_SENT_TO) + " " + DeviceUtils.maskEmail(emailSentTo);
        message.setText(top);
        smsInput.setVisibility(View.GONE);
      }
    }

    // After 5000 ms the button turns blue and clickable; the null checks skip this if the fragment
    // has been detached.
    resendButton.postDelayed(new Runnable() {
      @Override public void run() {
        if (resendButton != null && getActivity() != null) {
          resendButton.setEnabled(true);
          resendButton.setTextColor(
                  ContextCompat.getColor(activity, android.R.color.holo_blue_light));
        }
      }
    }, 5000);

    builder.setView(v);


    // The listener is left null here and attached after show(), because a builder listener always
    // dismisses the dialog.
    builder.setPositiveButton(MessageIds.VERIFY, null);

    builder.setNegativeButton(MessageIds.CANCEL, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        DeviceUtils.hideKeyboard(activity);
        dismiss();
        finishWithCancel();
      }
    });

    AlertDialog dialog = builder.create();
    // Panning keeps the focused code field visible above the keyboard instead of resizing the
    // dialog.
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    dialog.show();
    // Set after show() so that a failed check does not close the dialog
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The combined path needs both codes regardless of visibility; SMS is checked first and
        // the first empty field gets focus and a required-field error.
        if (otpResponse != null) {
          if (smsInput.getText().toString().isEmpty()) {
            smsInput.requestFocus();
            smsInput.setError(getString(MessageIds.FIELD_REQUIRED));
            return;
          }
          if (emailInput.getText().toString().isEmpty()) {
            emailInput.requestFocus();
            emailInput.setError(getString(MessageIds.FIELD_REQUIRED));
            return;
          }
          verifyBothOtps();
        } else {
          // For typed codes, only visible fields must be filled, matching what verifyOtp will
          // send.
          if (smsInput.getVisibility() == View.VISIBLE && smsInput.getText().toString().isEmpty()) {
            smsInput.requestFocus();
            smsInput.setError(getString(MessageIds.FIELD_REQUIRED));
            return;
          }
          if (emailInput.getVisibility() == View.VISIBLE && emailInput.getText().toString().isEmpty()) {
            emailInput.requestFocus();
            emailInput.setError(getString(MessageIds.FIELD_REQUIRED));
            return;
          }
          verifyOtp();
        }
      }
    });

    return dialog;
  }
}
