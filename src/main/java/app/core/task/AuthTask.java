/*
 * Creates the device signing key in the background and reports the result on the main thread. On
 * success it marks the session state unlocked and then calls the callback's onReady. On failure it
 * shows the certificate error instead, and the callback is never called, so the flow stops there.
 */
package app.core.task;

import android.os.AsyncTask;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import app.core.MessageIds;
import app.core.util.DialogHelper;
import app.fingerprint.SessionState;
import app.fingerprint.SignatureFlow;

import com.fenmevex.sdk.activities.ThemedActivity;
import com.fenmevex.sdk.apis.ras.responses.GetDeviceSettingsResponse;

import java.security.KeyPairGenerator;

/**
 * Creates this device's signing key in the Android key store (EC for "ECDSA", else RSA), then
 * calls back so the user can be asked to authenticate. With optional set the key can be used
 * without a fingerprint; otherwise each use needs one.
 */
public class AuthTask extends AsyncTask<Void, Void, Exception> {

  /**
   * Used only to show the error dialog and look up its text.
   */
  private final ThemedActivity activity;
  private final boolean optional;
  private final GetDeviceSettingsResponse deviceSettings;
  private final SignatureFlow.Callback callback;

  public AuthTask(ThemedActivity activity, boolean optional, GetDeviceSettingsResponse deviceSettings,
      SignatureFlow.Callback callback) {
    this.activity = activity;
    this.optional = optional;
    this.deviceSettings = deviceSettings;
    this.callback = callback;
  }

  /**
   * Any exception is returned instead of thrown, so that onPostExecute can turn it into a dialog;
   * null means success.
   */
  @Override protected Exception doInBackground(Void... params) {
    try {
      // Only the exact text "ECDSA" selects EC; any other value, including null, gives RSA. Null
      // settings throw here and end up as the error dialog.
      boolean ec = "ECDSA".equals(deviceSettings.getDeviceKeyType());
      KeyGenParameterSpec.Builder spec = new KeyGenParameterSpec.Builder(SessionState.KEY_ALIAS,
          KeyProperties.PURPOSE_SIGN)
          .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA384, KeyProperties.DIGEST_SHA512)
          .setUserAuthenticationRequired(!optional);
      // The PKCS#1 padding is set only for RSA keys, since EC signatures take no padding.
      if (!ec) {
        spec.setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1);
      }
      KeyPairGenerator generator = KeyPairGenerator.getInstance(
          ec ? KeyProperties.KEY_ALGORITHM_EC : KeyProperties.KEY_ALGORITHM_RSA, SessionState.KEY_STORE);
      generator.initialize(spec.build());
      // The new pair goes into the key store under SessionState.KEY_ALIAS, so the returned object
      // is not needed.
      generator.generateKeyPair();
      return null;
    } catch (Exception e) {
      return e;
    }
  }

  @Override protected void onPostExecute(Exception error) {
    if (error == null) {
      // The session state is unlocked before onReady runs, so the callback already sees it
      // unlocked.
      SessionState.getInstance().setLocked(false);
      callback.onReady();
    } else {
      DialogHelper.showError(activity, activity.getString(MessageIds.certificateError));
    }
  }
}
