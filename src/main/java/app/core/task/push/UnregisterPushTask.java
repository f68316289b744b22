package app.core.task.push;

import android.app.Activity;

import app.core.task.ActivityTask;
import app.core.util.DeviceUtils;

import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.revokepush.UnregisterPush;

/**
 * Stops RAS push messages to this device, quietly: the screen is closing when it runs.
 */
public class UnregisterPushTask extends ActivityTask<UnregisterPush, Void, Response> {

  public UnregisterPushTask(Activity activity) {
    super(activity);
    setShowProgress(false);
    setShowErrorDialog(false);
    setCallName(DeviceUtils.formatCallName(UnregisterPushTask.class.getSimpleName()));
  }

  @Override protected Response doInBackground(UnregisterPush... params) {
    return params[0].send();
  }
}
