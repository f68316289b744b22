/*
 * Sends a login authentication request off the main thread, then routes the response by its
 * runtime type once ActivityTask has set success. Either OTP response type opens an OtpDialog, a
 * QR response asks the activity to open its scanner, and a response with no further step passes
 * its token to the activity and completes login. Failures get an alert whose button finishes the
 * activity.
 */
package app.core.task.auth;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;

import app.core.MessageIds;
import app.auth.ui.OtpDialog;
import app.core.task.ActivityTask;
import app.core.util.DeviceUtils;
import app.core.util.DialogHelper;

import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.GenerateLoginAuthentication;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.apis.authentication.responses.NoneAuthResponse;
import com.fenmevex.sdk.apis.authentication.responses.OTPAuthResponse;
import com.fenmevex.sdk.apis.authentication.responses.OtpResponse;
import com.fenmevex.sdk.apis.authentication.responses.QRAuthResponse;

/**
 * Generates a login authentication and continues with the authentication type of the response
 */
public class LoginTask extends ActivityTask<GenerateLoginAuthentication, Void, Response> {

  /**
   * Constructor
   *
   * @param activity calling activity
   */
  public LoginTask(Activity activity) {
    super(activity);
    // The call name comes from the class's simple name, formatted by DeviceUtils, and labels the
    // start and result toasts of the base class.
    setCallName(DeviceUtils.formatCallName(LoginTask.class.getSimpleName()));
  }

  private GenerateLoginAuthentication request;

  /**
   * Only the first argument is sent; an empty argument list throws before any request is made.
   */
  @Override protected Response doInBackground(GenerateLoginAuthentication... params) {
    request = params[0];
    return request.send();
  }

  /**
   * Passes the token information of the authentication response to the activity
   *
   * @param result response of the login authentication
   */
  private void storeTokenInfo(Response result) {
    // Only reached from the NoneAuthResponse branch of onPostExecute, so the cast holds there; an
    // activity that does not implement PendingAuthorizationRequest gets nothing.
    AuthenticationResponse authenticationResponse = ((NoneAuthResponse) result).getTokenInfo();
    if (activity instanceof PendingAuthorizationRequest) {
      ((PendingAuthorizationRequest) activity).onAuthenticated(authenticationResponse);
    }
  }

  private void showAuthDialog(Response response) {
    FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
    DialogFragment otpDialog = OtpDialog.newInstance(response);
    // Any fragment already tagged with the dialog's canonical class name is removed in the same
    // transaction, so repeated calls leave a single OTP dialog, and the transaction goes on the
    // back stack.
    Fragment prev = activity.getFragmentManager().findFragmentByTag(
        otpDialog.getClass().getCanonicalName());
    if (prev != null) {
      ft.remove(prev);
    }
    ft.addToBackStack(null);
    if (!otpDialog.isAdded()) {
      otpDialog.show(ft, otpDialog.getClass().getCanonicalName());
    }
  }

  @Override protected void onPostExecute(final Response result) {
    super.onPostExecute(result);
    if (success) {
      // A response matching none of the four types does nothing beyond the base handling.
      if (result instanceof OtpResponse) {
        showAuthDialog(result);
      } else if (result instanceof QRAuthResponse) {
        if (activity instanceof PendingAuthorizationRequest) {
          ((PendingAuthorizationRequest) activity).openQrScanner();
        }
      } else if (result instanceof OTPAuthResponse) {
        showAuthDialog(result);
      } else if (result instanceof NoneAuthResponse) {
        storeTokenInfo(result);
        DeviceUtils.completeLogin(activity);
      }
    } else {
      // Success is false for a null result, a 401 and any status other than 200, 201 and 504; the
      // server's description is shown when present, else the generic message.
      if (result != null && result.getErrorDescription() != null) {
        DialogHelper.showAlertWithAction(activity, result.getErrorDescription(),
            new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                activity.finish();
              }
            });
      } else {
        DialogHelper.showAlertWithAction(activity, activity.getString(MessageIds.genericErrorRes),
            new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                activity.finish();
              }
            });
      }
    }
  }

  @Override protected void onPreExecute() {
    super.onPreExecute();
  }
}
