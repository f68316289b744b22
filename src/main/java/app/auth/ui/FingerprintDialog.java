/*
 * Runs a non-cancelable fingerprint prompt and, once the fingerprint is accepted, asks
 * SignatureFlow to request a certificate. onAttach stores the host activity, onCreateDialog builds
 * the view and the FingerprintHandler, and onResume and onPause start and stop listening with the
 * crypto object passed to setCryptoObject. A failed certificate request, a lockout, or the Cancel
 * button all hide the host's deregister menu item and reset its authorization fragment, but only
 * when the host is a PendingAuthorizationRequest, and then close the dialog.
 */
package app.auth.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.IdRes;
import app.core.LayoutRes;
import app.core.MessageIds;
import com.calrenor.fingerprint.FingerprintHandler;
import app.fingerprint.SessionManager;
import app.fingerprint.SignatureFlow;

import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.activities.ThemedActivity;

@TargetApi(23)
public class FingerprintDialog extends DialogFragment implements FingerprintHandler.FingerprintCallback {

  /**
   * Created only in onCreateDialog; onPause and onResume call it without a null check, so they
   * rely on the dialog having been built first.
   */
  private FingerprintHandler helper;
  private FingerprintManager.CryptoObject cryptoObject;
  /**
   * Assigned by a cast in onAttach, so a host that is not a ThemedActivity throws
   * ClassCastException on attach.
   */
  private ThemedActivity activity;

  /**
   * Any exception from the certificate request is printed and the host is reset; the dialog is
   * dismissed whether the request threw or not.
   */
  @Override public void onSuccess() {
    try {
      SignatureFlow.getInstance(getActivity()).requestCertificate();
    } catch (Exception e) {
      e.printStackTrace();
      if (activity instanceof PendingAuthorizationRequest) {
        ((PendingAuthorizationRequest) activity).hideDeregisterMenuItem();
        ((PendingAuthorizationRequest) activity).getAuthorizationFragment().reset();
      }
    }
    this.dismiss();
  }

  /**
   * Only a lockout is acted on; every other error code leaves the dialog open so the handler can
   * keep listening and showing its status.
   */
  @Override public void onError(int errorCode) {
    switch (errorCode) {
      case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
        if (activity instanceof PendingAuthorizationRequest) {
          ((PendingAuthorizationRequest) activity).hideDeregisterMenuItem();
          ((PendingAuthorizationRequest) activity).getAuthorizationFragment().reset();
        }
        this.dismiss();
        break;
    }
  }

  public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
    this.cryptoObject = cryptoObject;
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    this.activity = (ThemedActivity) context;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The retained instance keeps the handler and the crypto object across configuration changes
    // instead of rebuilding the fragment.
    setRetainInstance(true);
    setCancelable(false);
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    int accentColor = SessionManager.getAccentColor();
    // The title is upper-cased and tinted with the session accent color across its length.
    SpannableString title =
        new SpannableString(getString(MessageIds.TITLE_AUTHORIZATION).toUpperCase());
    title.setSpan(new ForegroundColorSpan(accentColor), 0,
        getString(MessageIds.TITLE_AUTHORIZATION).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    builder.setTitle(title);
    LayoutInflater inflater = getActivity().getLayoutInflater();
    View v = inflater.inflate(LayoutRes.FINGERPRINT_LAYOUT, null);

    helper = new FingerprintHandler(
        getActivity().getSystemService(FingerprintManager.class),
        (ImageView) v.findViewById(IdRes.ICON), (TextView) v.findViewById(IdRes.STATUS_TEXT), this,
        getContext());

    // When the handler reports that fingerprints cannot be used, listening is stopped right away.
    if (!helper.isFingerprintAvailable()) {
      helper.stopListening();
    }

    builder.setView(v);

    // Cancel resets the host's authorization state the same way as a failed request or a lockout.
    builder.setNegativeButton(MessageIds.CANCEL, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        if (activity instanceof PendingAuthorizationRequest) {
          ((PendingAuthorizationRequest) activity).hideDeregisterMenuItem();
          ((PendingAuthorizationRequest) activity).getAuthorizationFragment().reset();
        }
        dismiss();
      }
    });

    AlertDialog dialog = builder.create();
    dialog.show();
    return dialog;
  }

  @Override public void onPause() {
    super.onPause();
    helper.stopListening();
  }

  @Override public void onResume() {
    super.onResume();
    helper.startListening(cryptoObject);
  }
}
