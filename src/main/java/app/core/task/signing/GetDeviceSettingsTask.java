/*
 * Sends the device-settings request passed to execute and, if it succeeds, passes the parsed
 * settings to the signature flow. Failures are left to the ActivityTask base.
 */
package app.core.task.signing;

import android.app.Activity;

import app.core.task.ActivityTask;
import app.core.util.DeviceUtils;
import app.fingerprint.SignatureFlow;

import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.ras.GetDeviceSettings;
import com.fenmevex.sdk.apis.ras.responses.GetDeviceSettingsResponse;

/**
 * Reads the device settings and hands them to the signature flow, which registers the device.
 */
public class GetDeviceSettingsTask extends ActivityTask<GetDeviceSettings, Void, Response> {

  public GetDeviceSettingsTask(Activity activity) {
    super(activity);
    // formatCallName turns the class name into "Get Device Settings".
    setCallName(DeviceUtils.formatCallName(GetDeviceSettingsTask.class.getSimpleName()));
  }

  @Override protected Response doInBackground(GetDeviceSettings... params) {
    return params[0].send();
  }

  @Override protected void onPostExecute(Response result) {
    // The inherited success flag is read only after the base handling has run; on failure nothing
    // else happens here.
    super.onPostExecute(result);
    if (success) {
      // The cast assumes a successful result is a GetDeviceSettingsResponse.
      SignatureFlow.getInstance(activity).onDeviceSettings((GetDeviceSettingsResponse) result);
    }
  }
}
