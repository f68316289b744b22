/*
 * Signs an authorization request with a fingerprint-unlocked key and submits the signed result.
 * newInstance stores the signing response, onCreateDialog reads it and wraps the session's
 * Signature in a CryptoObject when the requested algorithm is supported, and onResume starts
 * fingerprint listening with it. onSuccess decodes the request, fills in the device ID, signs it,
 * and hands it to submitAuthorization, which appends a Signature element, Base64-encodes the
 * document and runs ProcessAuthorizationTask, refreshing the session first when the token needs
 * it. Key-store or signature failures call deregisterDevice, which clears the device's
 * registration state and finishes the host once the user confirms.
 */
package app.auth.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.AboutInfoStore;
import app.core.IdRes;
import app.core.LayoutRes;
import app.core.MessageIds;
import app.core.helper.EventBus;
import com.calrenor.fingerprint.FingerprintHandler;
import app.core.util.DeviceUtils;
import app.core.util.DialogHelper;
import app.core.util.Toaster;
import app.core.task.push.UnregisterPushTask;
import app.core.task.signing.ProcessAuthorizationTask;
import app.fingerprint.SessionManager;
import app.fingerprint.SessionState;
import app.fingerprint.SignatureFlow;

import com.fenmevex.sdk.activities.ThemedActivity;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.apis.ras.ProcessAuthorizationRequest;
import com.fenmevex.sdk.apis.ras.responses.GetAuthorizedSigningResponse;
import com.fenmevex.sdk.apis.revokepush.UnregisterPush;

import java.security.KeyStoreException;
import java.security.SignatureException;

@TargetApi(23)
public class SigningDialog extends DialogFragment implements FingerprintHandler.FingerprintCallback {

  private FingerprintHandler helper;
  /**
   * Loaded from the arguments in onCreateDialog; onSuccess and submitAuthorization depend on it
   * being set there.
   */
  private GetAuthorizedSigningResponse signingResponse;
  private FingerprintManager.CryptoObject cryptoObject;
  private ThemedActivity activity;
  /**
   * Holds the Base64 signature set in onSuccess just before submitAuthorization reads it.
   */
  private String signature;

  public static SigningDialog newInstance(GetAuthorizedSigningResponse signingResponse) {
    SigningDialog dialog = new SigningDialog();
    Bundle args = new Bundle();
    args.putSerializable("signing_response", signingResponse);
    dialog.setArguments(args);
    return dialog;
  }

  /**
   * The request is Base64-decoded and both the self-closing and the empty DeviceID forms are
   * replaced with a filled element, so "<DeviceID/>" and "<DeviceID></DeviceID>" both become
   * "<DeviceID>" + device ID + "</DeviceID>". The bytes of that text are then signed.
   */
  @Override public void onSuccess() {
    try {
      String acfData =
              new String(Base64.decode(signingResponse.getRequest(), Base64.NO_WRAP))
                      .replace("<DeviceID/>", "<DeviceID>" + AboutInfoStore.getInstance().getDeviceID() + "</DeviceID>")
                      .replace("<DeviceID></DeviceID>", "<DeviceID>" + AboutInfoStore.getInstance().getDeviceID() + "</DeviceID>");

      byte[] signature = SessionState.getInstance().sign(acfData.getBytes());
      String sigB64 = Base64.encodeToString(signature, Base64.NO_WRAP);
      this.signature = sigB64;
      submitAuthorization(acfData);
    } catch (KeyStoreException e) {
      e.printStackTrace();
      deregisterDevice();
    } catch (SignatureException e) {
      e.printStackTrace();
      deregisterDevice();
    } catch (Exception e) {
      e.printStackTrace();
    }
    dismiss();
  }

  /**
   * A canceled scan fetches the signing request again when the fragment is still attached; a
   * lockout just closes the dialog, and other codes are ignored.
   */
  @Override public void onError(int errorCode) {
    switch (errorCode) {
      case FingerprintManager.FINGERPRINT_ERROR_CANCELED:
        if (getActivity() != null) {
          SignatureFlow.getInstance(getActivity()).fetchSigningRequest();
        }
        dismiss();
        break;
      case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
        dismiss();
        break;
    }
  }

  /**
   * The dialog closes first, and a failure to lock the session does not stop the rest. Push
   * unregistration runs only when the stored token differs from the "no_fcm" default. The host
   * finishes only after the user confirms, which also posts DEVICE_DEREGISTERED.
   */
  public void deregisterDevice() {
    this.dismiss();
    try {
      SessionState.getInstance().setLocked(true);
    } catch (Exception e) {
      e.printStackTrace();
    }
    SessionManager.getInstance().revokeDevice(activity);
    AboutInfoStore.setDeviceRegistered(false);
    AboutInfoStore.setAccessToken(null);
    final String fcm = AboutInfoStore.getPreference("firebase_token", "no_fcm");
    if (fcm != null && !fcm.equals("no_fcm")) {
      new UnregisterPushTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
              new UnregisterPush(fcm));
    }
    DialogHelper.showConfirmDialog(activity, activity.getString(MessageIds.DEREGISTER_MESSAGE),
            new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                EventBus.getInstance().post("DEVICE_DEREGISTERED", true);
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
              }
            });
    helper.stopListening();
  }

  public void submitAuthorization(final String acfData) {


    // String.replace removes every closing tag; the Signature block is then appended and the
    // document closed again. For example, "...</AuthorisationData>" becomes
    // "...<Signature><DigestMethod>SHA256</DigestMethod><SignatureValue>sig</SignatureValue></Signature></AuthorisationData>"
    // when no hash algorithm is given.
    String temp = acfData.replace("</AuthorisationData>", "");

    temp = temp +
            "<Signature><DigestMethod>" + (signingResponse.getHashAlgorithm() != null ?
                    signingResponse.getHashAlgorithm() : "SHA256") +
            "</DigestMethod><SignatureValue>" +
            signature +
            "</SignatureValue></Signature></AuthorisationData>";

    Toaster.showToast(this.getContext(),"After Signing ACF"+temp);
    String signedData = Base64.encodeToString(temp.getBytes(), Base64.NO_WRAP);

    // When the token needs refreshing, the request is submitted only after the refresh succeeds
    // and the new authentication is saved; a refresh error goes to the host's response handler and
    // nothing is submitted.
    if (DeviceUtils.needsRefresh(AboutInfoStore.getAccessToken())) {
      SessionManager.getInstance().requestToken(getActivity(), "refresh_token");
      SessionManager.getInstance().refreshSession(new SessionManager.ResponseCallback() {
        @Override public void onSuccess(Response response) {
          activity.saveAuthentication((AuthenticationResponse) response);
          ProcessAuthorizationRequest processAuthorizationRequest =
                  new ProcessAuthorizationRequest(signingResponse.getTransactionID(), signedData);
          new ProcessAuthorizationTask(activity).executeOnExecutor(
                  AsyncTask.THREAD_POOL_EXECUTOR, processAuthorizationRequest);
        }

        @Override public void onError(Response error) {
          activity.handleResponse(error);
        }
      }, activity);
    } else {
      ProcessAuthorizationRequest processAuthorizationRequest =
              new ProcessAuthorizationRequest(signingResponse.getTransactionID(), signedData);
      new ProcessAuthorizationTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
              processAuthorizationRequest);
    }
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    this.activity = (ThemedActivity) context;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setCancelable(false);
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(getString(MessageIds.TITLE_AUTHORIZATION).toUpperCase());
    LayoutInflater inflater = getActivity().getLayoutInflater();
    View v = inflater.inflate(LayoutRes.SIGNING_LAYOUT, null);
    builder.setView(v);
    signingResponse = (GetAuthorizedSigningResponse) getArguments().getSerializable("signing_response");
    helper = new FingerprintHandler(
        getActivity().getSystemService(FingerprintManager.class),
        (ImageView) v.findViewById(IdRes.ICON), (TextView) v.findViewById(IdRes.STATUS_TEXT), this,
        getContext());

    try {
      // The name joins the hash and the device key type, for example "SHA256" + "with" + "ECDSA"
      // gives "SHA256withECDSA", which is also the default when no hash is given. If the algorithm
      // is unsupported and the key is still valid, cryptoObject stays null.
      String algo = signingResponse.getHashAlgorithm() != null ?
              signingResponse.getHashAlgorithm() + "with" + AboutInfoStore.getInstance().getDeviceKeyType() :
              "SHA256withECDSA";
      if (SessionState.getInstance().isAlgorithmSupported(algo)) {
        cryptoObject = new FingerprintManager.CryptoObject(
                SessionState.getInstance().getSignature());
      }
      // the signing key can no longer be used: deregister the device
      else if (SessionState.getInstance().isKeyInvalidated()) {
        deregisterDevice();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    builder.setNegativeButton(MessageIds.CANCEL, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        dismiss();
      }
    });
    AlertDialog dialog = builder.create();

    dialog.show();

    return dialog;
  }

  /**
   * Pausing also dismisses the dialog, so a signing prompt does not survive the app leaving the
   * foreground.
   */
  @Override public void onPause() {
    super.onPause();
    helper.stopListening();
    dismiss();
  }

  /**
   * Listening begins with the crypto object built in onCreateDialog.
   */
  @Override public void onResume() {
    super.onResume();
    if (!helper.isFingerprintAvailable()) {
      helper.stopListening();
    }
    helper.startListening(cryptoObject);
  }
}
