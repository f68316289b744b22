/*
 * Base for background API calls tied to an Activity: a subclass sends its request in
 * doInBackground, then calls super.onPostExecute, which sorts the result by HTTP status into
 * isProcessWillContinue before the subclass acts on it. onPreExecute and onPostExecute log the
 * logMsg label followed by " Call Started", " Call Success" or " Call Failure". A null result, or
 * an activity that is finishing or destroyed, is a failure and 200 and 201 are successes. A 401
 * goes to BaseActivity.handleUnauthorized, 504 and other codes can show error dialogs, and a
 * result that is not a Response counts as success.
 */
package com.calrenor.sdk.asynctasks;

import android.app.Activity;
import android.content.DialogInterface;

import com.calrenor.common.ResourceIds;
import com.calrenor.common.util.DialogHelper;
import com.calrenor.common.util.LogHelper;
import com.calrenor.sdk.activities.BaseActivity;
import com.calrenor.sdk.apis.Response;

public abstract class CommonAsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {

    /**
     * Outcome of the last onPostExecute. Subclasses read it after calling super to decide whether
     * to use the result. It stays false until onPostExecute has run.
     */
    protected boolean isProcessWillContinue;

    protected Activity activity;

    protected boolean isDialogWillShow = true;

    /**
     * When false, onPostExecute(Result) still counts a 403 as a failure but shows no dialog for
     * it.
     */
    protected boolean showAlertOn403 = true;

    /**
     * Gates each error dialog shown by onPostExecute. The constructor sets it to true.
     */
    protected boolean isResponseDialogWillShow;

    /**
     * When non-null, the two-argument onPostExecute uses it as the OK handler of the dialog for an
     * unlisted status code.
     */
    private DialogInterface.OnClickListener listenerOk = null;

    public boolean isDialogWillShow() {
        return isDialogWillShow;
    }

    /**
     * Prefix for the log lines. It stays empty unless a subclass sets it, so the lines then begin
     * with a space.
     */
    private String logMsg = "";


    public String getLogMsg() {
        return logMsg;
    }

    public void setLogMsg(String logMsg) {
        this.logMsg = logMsg;
    }

    /**
     * Constructor
     */
    public CommonAsyncTask(Activity activity) {
        this.activity = activity;
        isResponseDialogWillShow = true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        LogHelper.log(activity, logMsg + " Call Started");

    }

    @Override
    protected Result doInBackground(Params... params) {
        // This default returns null, which onPostExecute treats as a failure and answers with the
        // generic error dialog.
        return null;
    }

    /**
     * Sorts results the same way as onPostExecute(Result), except that 403 gets no special case
     * and the dialog for an unlisted code uses the listenerOk field when it is set.
     */
    protected void onPostExecute(Result result, DialogInterface.OnClickListener listenerOk) {
        super.onPostExecute(result);

        // A finishing or destroyed activity is treated like a missing result, so the subclass
        // never acts on a response for a screen that is closing.
        if (result == null || activity.isFinishing() || activity.isDestroyed()) {
            isProcessWillContinue = false;
            // The OK button of this dialog finishes the activity. The dialog is skipped when the
            // activity is already closing.
            if (activity != null && isResponseDialogWillShow && !activity.isFinishing() && !activity.isDestroyed()) {
                DialogHelper.showErrorDialogWithListener(activity, activity.getString(ResourceIds.errorMessage), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                });
            }
        } else if (result instanceof Response) {
            Response response = (Response) result;

            switch (response.getStatusCode()) {
                case 200:
                    isProcessWillContinue = true;
                    break;
                case 201:
                    isProcessWillContinue = true;
                    break;
                case 401:
                    isProcessWillContinue = false;
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).handleUnauthorized(response);
                    }
                    break;
                case 504:
                    isProcessWillContinue = false;
                    if (activity != null && isResponseDialogWillShow) {
                        DialogHelper.showErrorDialog(activity, activity.getString(ResourceIds.timeoutMessage));
                    }
                    break;

                default:
                    isProcessWillContinue = false;
                    // Example: a 500 with message text shows that text. A 500 with a null message
                    // shows nothing but is still a failure.
                    if (activity != null && response.getMessage() != null && isResponseDialogWillShow) {
                        if (listenerOk != null) {
                            DialogHelper.showErrorDialogWithListener(activity, response.getMessage(), listenerOk);
                        } else {
                            DialogHelper.showErrorDialog(activity, response.getMessage());
                        }


                    }
            }


        } else {
            // A non-Response result carries no status to inspect, so it passes as success.
            isProcessWillContinue = true;
        }
        if (isProcessWillContinue) {
            LogHelper.log(activity, logMsg + " Call Success");

        } else {
            LogHelper.log(activity, logMsg + " Call Failure");
        }
    }


    /**
     * Handle response requests here according to a basic set of responses
     * <br/>
     * Status Code 200 => Success
     * Status Code 201 => Success
     * Status Code 401 => Handled by base activity
     * Status Code 504 => Shows timeout message
     * Other status codes => Shows error message (on 403 only if showAlertOn403)
     *
     * @param response
     */
    @Override
    protected void onPostExecute(Result response) {

        super.onPostExecute(response);

        if (response == null || activity.isFinishing() || activity.isDestroyed()) {
            isProcessWillContinue = false;
            if (activity != null && isResponseDialogWillShow && !activity.isFinishing() && !activity.isDestroyed()) {
                DialogHelper.showErrorDialogWithListener(activity, activity.getString(ResourceIds.errorMessage), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                });
            }
        } else if (response instanceof Response) {
            Response res = (Response) response;

            switch (res.getStatusCode()) {
                case 200:
                    isProcessWillContinue = true;
                    break;
                case 201:
                    isProcessWillContinue = true;
                    break;
                case 401:
                    isProcessWillContinue = false;
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).handleUnauthorized(res);
                    }
                    break;
                case 504:
                    isProcessWillContinue = false;
                    if (activity != null && isResponseDialogWillShow) {
                        DialogHelper.showErrorDialog(activity, activity.getString(ResourceIds.timeoutMessage));
                    }
                    break;

                default:
                    isProcessWillContinue = false;
                    if (activity != null && res.getMessage() != null && isResponseDialogWillShow) {
                        // A 403 shows its message only when showAlertOn403 is set. Any other
                        // unlisted code shows its message whenever one is present.
                        if (res.getStatusCode() == 403) {
                            if (showAlertOn403) {
                                DialogHelper.showErrorDialog(activity, res.getMessage());
                            }
                        } else {

                            DialogHelper.showErrorDialog(activity, res.getMessage());
                        }

                    }
            }


        } else {
            isProcessWillContinue = true;
        }
        if (isProcessWillContinue) {
            LogHelper.log(activity, logMsg + " Call Success");

        } else {
            LogHelper.log(activity, logMsg + " Call Failure");
        }
    }

    public void setDialogWillShow(boolean dialogWillShow) {
        isDialogWillShow = dialogWillShow;
    }
}
