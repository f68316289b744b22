/*
 * Sends the request given to execute in the background and, after the shared status handling of
 * ActivityTask, stores the response and moves a PendingAuthorizationRequest host to its next step.
 * Nothing further happens when the base handling marks the call as failed.
 */
package app.core.task.about;

import android.app.Activity;

import app.core.AboutInfoStore;
import app.core.task.ActivityTask;
import app.core.util.DeviceUtils;

import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.ras.global.AboutGoSign;
import com.fenmevex.sdk.apis.ras.global.responses.AboutResponse;

/**
 * Requests the about information, stores it and continues the pending authorization flow
 *
 * @see AboutInfoStore
 */
public class AboutTask extends ActivityTask<AboutGoSign, Void, Response> {

  private Activity hostActivity;

  /**
   * Constructor
   *
   * @param activity calling activity
   */
  public AboutTask(Activity activity) {
    super(activity);
    hostActivity = activity;
    setCallName("About Acme Task");
  }

  private AboutGoSign request;

  /**
   * Only the first argument is sent; executing with no arguments throws before any request is
   * made.
   */
  @Override protected Response doInBackground(AboutGoSign... params) {
    request = params[0];
    return request.send();
  }

  @Override protected void onPostExecute(final Response result) {
    super.onPostExecute(result);
    if (success) {
      AboutInfoStore.setAboutResponse((AboutResponse) result);
      if (hostActivity instanceof PendingAuthorizationRequest) {
        // The version from DeviceUtils picks the step: 65 or above checks registered devices,
        // anything lower loads the authorization screen.
        if (DeviceUtils.getVersion() >= 65) {
          ((PendingAuthorizationRequest) hostActivity).checkRegisteredDevices();
        } else {
          ((PendingAuthorizationRequest) hostActivity).loadAuthorizationScreen();
        }
      }
    }
  }

  @Override protected void onPreExecute() {
    super.onPreExecute();
  }
}
