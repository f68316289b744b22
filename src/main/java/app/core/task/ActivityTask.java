package app.core.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import app.core.MessageIds;
import app.core.util.DialogHelper;
import app.core.util.Toaster;

import com.fenmevex.sdk.activities.ThemedActivity;
import com.fenmevex.sdk.apis.Response;

/**
 * @param <Params> Params
 * @param <Progress> Progress
 * @param <Result> Result
 */
public abstract class ActivityTask<Params, Progress, Result>
    extends AsyncTask<Params, Progress, Result> {

  protected ThemedActivity activity;
  protected ProgressDialog progressDialog;
  protected boolean showProgress;
  protected boolean success;
  protected boolean showErrorDialog;
  /**
   * Starts empty, so messages read " Call Started" until setCallName is called.
   */
  private String callName = "";

  /**
   * Constructor
   *
   * @param activity activity
   */
  public ActivityTask(Activity activity) {
    // Throws ClassCastException unless the activity is a ThemedActivity; a null activity passes
    // the cast.
    this.activity = (ThemedActivity) activity;
    this.showProgress = true;
    // Starts true; subclasses read it only after calling super.onPostExecute.
    this.success = true;
    this.showErrorDialog = true;
  }

  /**
   * Handle the result of the task
   *
   * @param result result of the task
   * @param fromOnPostExecute not read by this method
   */
  public void handleResponse(Result result, boolean fromOnPostExecute) {
    // Mirrors onPostExecute, but its alerts do not close the activity and it has no 401 case.
    super.onPostExecute(result);
    // The progress dialog is dismissed only while the activity is neither finishing nor destroyed.
    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
    }
    if (result != null) {
      // The result must be a Response, or the cast throws ClassCastException.
      Response response = (Response) result;
      int statusCode = response.getStatusCode();
      switch (statusCode) {
        case 200:
        case 201:
          success = true;
          break;
        case 504:
          // a gateway timeout counts as success here
          success = true;
          break;
        // Every other code is a failure, including 401 here. It shows the server description, or
        // the generic message when there is none.
        default:
          success = false;
          if (activity != null && showErrorDialog) {
            if (response.getErrorDescription() != null) {
              DialogHelper.showAlert(activity, response.getErrorDescription());
            } else {
              DialogHelper.showAlert(activity, activity.getString(MessageIds.genericErrorRes));
            }
          }
          break;
      }
    } else {
      success = false;
      if (activity != null && showErrorDialog && !activity.isFinishing()) {
        DialogHelper.showAlert(activity, activity.getString(MessageIds.genericErrorRes));
      }
    }

    // Runs for every outcome, without the activity checks used above.
    if (success) {
      Toaster.show(activity, callName + " Call Success");
    } else {
      Toaster.show(activity, callName + " Call Failure");
    }
  }

  /**
   * Set the progress dialog visibility status; the {@code ProgressDialog} will appear when
   * this property is true;
   *
   * @param showProgress true when a {@code ProgressDialog} will be displayed
   */
  public void setShowProgress(boolean showProgress) {
    this.showProgress = showProgress;
  }

  /**
   * set the name of this call, used in the messages reporting its start and result
   *
   * @param callName name of the call
   */
  public void setCallName(String callName) {
    this.callName = callName;
  }

  /**
   * Set the error dialog visibility status; the error dialog will appear when this property
   * is true; Additionally if any error description is found within the response, the latter will be
   * displayed otherwise a generic error message will be read from
   * {@code MessageIds.genericErrorRes}
   *
   * @param showErrorDialog true when an error dialog will be displayed
   */
  public void setShowErrorDialog(boolean showErrorDialog) {
    this.showErrorDialog = showErrorDialog;
  }

  @Override protected void onPostExecute(Result result) {
    super.onPostExecute(result);
    // The progress dialog is dismissed only while the activity is still alive.
    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
    }
    if (result != null) {
      Response response = (Response) result;
      int statusCode = response.getStatusCode();
      switch (statusCode) {
        case 200:
        case 201:
          success = true;
          break;
        // A 401 skips the error dialog, and the subclass still sees success as false.
        case 401:
          // unauthorized responses are passed to the activity
          activity.handleResponse(response);
          success = false;
          break;
        case 504:
          // a gateway timeout counts as success here
          success = true;
          break;
        default:
          success = false;
          if (activity != null && showErrorDialog) {
            if (response.getErrorDescription() != null) {
              DialogHelper.showAlertWithAction(activity, response.getErrorDescription(),
                  new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                      // Closing the alert cancels and finishes the activity, so any shown failure
                      // ends the screen.
                      activity.setResult(Activity.RESULT_CANCELED);
                      activity.finish();
                    }
                  });
            } else {
              DialogHelper.showAlertWithAction(activity, activity.getString(MessageIds.genericErrorRes),
                  new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                      activity.setResult(Activity.RESULT_CANCELED);
                      activity.finish();
                    }
                  });
            }
          }
          break;
      }
    } else {
      success = false;
      // Unlike the non-null branch, this also skips the alert when the activity is finishing.
      if (activity != null && showErrorDialog && !activity.isFinishing()) {
        DialogHelper.showAlertWithAction(activity, activity.getString(MessageIds.genericErrorRes),
            new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
              }
            });
      }
    }

    if (success) {
      Toaster.show(activity, callName + " Call Success");
    } else {
      Toaster.show(activity, callName + " Call Failure");
    }
  }

  @Override protected void onPreExecute() {
    super.onPreExecute();
    // The started toast is shown whether or not showProgress is set.
    Toaster.show(activity, callName + " Call Started");
    if (activity != null && showProgress) {
      // Uses an empty title. The dialog is kept so onPostExecute can dismiss it.
      progressDialog = ProgressDialog.show(activity, "", activity.getString(MessageIds.loadingRes));
    }
  }
}
