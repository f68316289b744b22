package app.core.task.signing;

import android.app.Activity;

import app.core.task.ActivityTask;
import app.core.util.DeviceUtils;
import app.fingerprint.SignatureFlow;

import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.ras.CreateCertificate;
import com.fenmevex.sdk.apis.ras.responses.CreateCertificateResponse;

/**
 * Sends the device's certificate request. The signature flow stores the certificate, or shows
 * the error with a retry (the base alerts are off; a 401 still goes to the activity).
 */
public class CreateCertificateTask extends ActivityTask<CreateCertificate, Void, Response> {

  public CreateCertificateTask(Activity activity) {
    super(activity);
    setShowErrorDialog(false);
    setCallName(DeviceUtils.formatCallName(CreateCertificateTask.class.getSimpleName()));
  }

  @Override protected Response doInBackground(CreateCertificate... params) {
    return params[0].send();
  }

  @Override protected void onPostExecute(Response result) {
    super.onPostExecute(result);
    if (success) {
      SignatureFlow.getInstance(activity).onCertificateCreated((CreateCertificateResponse) result);
    } else if (result == null || result.getStatusCode() != 401) {
      SignatureFlow.getInstance(activity).showCreateError((CreateCertificateResponse) result);
    }
  }
}
