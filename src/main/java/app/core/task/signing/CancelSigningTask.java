/*
 * Sends a cancel authorised signing request and, on success, asks the PendingAuthorizationRequest
 * activity to reset its authorizations. On failure it shows its own alert, whose button cancels
 * the authorization instead of finishing the activity.
 */
package app.core.task.signing;

import android.app.Activity;
import android.content.DialogInterface;

import app.core.MessageIds;
import app.core.task.ActivityTask;
import app.core.util.DeviceUtils;
import app.core.util.DialogHelper;

import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.ras.CancelAuthorisedSigningRequest;

/**
 * Sends a cancel authorised signing request
 */
public class CancelSigningTask extends ActivityTask<CancelAuthorisedSigningRequest, Void, Response> {

    /**
     * Constructor
     *
     * @param activity calling activity
     */
    public CancelSigningTask(Activity activity) {
        super(activity);
        // With the base error dialog off, a failure shows only the alert below, not the base alert
        // whose button would finish the activity.
        setShowErrorDialog(false);
        setCallName(DeviceUtils.formatCallName(CancelSigningTask.class.getSimpleName()));
    }

    private CancelAuthorisedSigningRequest request;

    @Override
    protected Response doInBackground(CancelAuthorisedSigningRequest... params) {
        request = params[0];
        return request.send();
    }

    @Override
    protected void onPostExecute(final Response result) {
        super.onPostExecute(result);
        // Success here also covers a 504, which the base class counts as success; the cast
        // requires the activity to implement PendingAuthorizationRequest.
        if (success) {
            ((PendingAuthorizationRequest) activity).resetAuthorizations();
        } else {
            // A null result, or a missing or empty description, falls back to the generic error
            // message.
            if (result != null && result.getErrorDescription() != null &&
                            !result.getErrorDescription().isEmpty()) {
                // No dialog is shown once the activity is finishing or destroyed, so the
                // authorization is not cancelled in that case.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    DialogHelper.showAlertWithAction(activity, result.getErrorDescription(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((PendingAuthorizationRequest) activity).cancelAuthorization();
                                }
                            });
                }
            } else {
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    DialogHelper.showAlertWithAction(activity, activity.getString(MessageIds.genericErrorRes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((PendingAuthorizationRequest) activity).cancelAuthorization();
                                }
                            });
                }
            }
        }
    }

    @Override protected void onPreExecute() {
        super.onPreExecute();
    }
}
