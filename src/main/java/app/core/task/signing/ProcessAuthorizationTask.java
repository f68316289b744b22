/*
 * Sends a process authorization request and steers the PendingAuthorizationRequest activity by the
 * outcome. A 200 or 201 reloads the authorizations; a 504, which the base class counts as success,
 * shows a timeout alert whose button syncs them; any failure shows an alert whose button also
 * syncs them. The base error dialog is turned off so only these alerts appear.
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
import com.fenmevex.sdk.apis.ras.ProcessAuthorizationRequest;

/**
 * Sends a process authorization request
 */
public class ProcessAuthorizationTask extends ActivityTask<ProcessAuthorizationRequest, Void, Response> {

    /**
     * Constructor
     *
     * @param activity calling activity
     */
    public ProcessAuthorizationTask(Activity activity) {
        super(activity);
        // Without this, a failure would also show the base alert, whose button finishes the
        // activity.
        setShowErrorDialog(false);
        setCallName(DeviceUtils.formatCallName(ProcessAuthorizationTask.class.getSimpleName()));
    }

    private ProcessAuthorizationRequest request;

    @Override
    protected Response doInBackground(ProcessAuthorizationRequest... params) {
        request = params[0];
        return request.send();
    }

    @Override
    protected void onPostExecute(final Response result) {
        super.onPostExecute(result);
        // result cannot be null here, since the base class sets success to false for a null
        // result.
        if (success) {
            // a gateway timeout is reported and the authorizations are synced afterwards
            if (result.getStatusCode() == 504) {
                // Returning early skips the dialog, so no sync happens for an activity that is
                // finishing or destroyed.
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                DialogHelper.showAlertWithAction(activity, activity.getString(MessageIds.timeoutRes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((PendingAuthorizationRequest) activity).syncAuthorizations();
                            }
                        });
            } else {
                // Statuses 200 and 201 land here; the reload is skipped when the activity is going
                // away.
                if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                    ((PendingAuthorizationRequest) activity).reloadAuthorizations();
                }
            }
        } else {
            // An empty description counts as missing and falls back to the generic message; both
            // alerts sync the authorizations on click.
            if (result != null && result.getErrorDescription() != null &&
                            !result.getErrorDescription().isEmpty()) {
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    DialogHelper.showAlertWithAction(activity, result.getErrorDescription(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((PendingAuthorizationRequest) activity).syncAuthorizations();
                                }
                            });
                }
            } else {
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    DialogHelper.showAlertWithAction(activity, activity.getString(MessageIds.genericErrorRes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((PendingAuthorizationRequest) activity).syncAuthorizations();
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
