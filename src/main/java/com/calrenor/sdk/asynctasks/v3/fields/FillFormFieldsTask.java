/*
 * Sends filled form fields in the background and keeps the signing activity's document and
 * fill-task counters in step with the result. On a 200 status, the loaded-document count goes up
 * by one and onSignatureOutcome receives the save and toast flags. A null or non-200 response
 * resets both counters to 0 and skips the outcome callback; a null response also shows a
 * no-response toast. The inherited isDialogWillShow flag decides whether a progress dialog is
 * shown.
 */
package com.calrenor.sdk.asynctasks.v3.fields;

import android.app.ProgressDialog;

import com.calrenor.common.ResourceIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.BaseSigningActivity;
import com.calrenor.sdk.activities.PackageSigningActivity;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.fields.FillFormFields;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

/**
 * <p>This AsyncTask sends filled form fields</p>
 *
 */
public class FillFormFieldsTask extends CommonAsyncTask<FillFormFields, Void, Response> {

    private FillFormFields request;
    private BaseSigningActivity activity;
    private ProgressDialog dialog;
    private String requestType;
    private String reason;
    private boolean isOnlyFormFieldsSave, showToaster;


    public FillFormFieldsTask(PackageSigningActivity activity, String requestType) {
        super(activity);
        this.activity = activity;
        this.requestType = requestType;
        setLogMsg(BitmapUtils.formatTaskName(getClass().getSimpleName()));
    }

    /**
     * requestType is set to an empty string so that the switch in onPreExecute matches no case and
     * keeps the default message; a null String in the switch would throw NullPointerException.
     */
    public FillFormFieldsTask(BaseSigningActivity activity, boolean isOnlyFormFieldsSave,
                              boolean showToaster) {
        super(activity);
        this.activity = activity;
        requestType = "";
        this.isOnlyFormFieldsSave = isOnlyFormFieldsSave;
        this.showToaster = showToaster;
        setLogMsg(BitmapUtils.formatTaskName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        String message = activity.getString(ResourceIds.progressMessage);
        // All three cases pick the same progressMessage resource as the default, so the text does
        // not change with requestType.
        switch (requestType) {
            case "SIGNER":
                message = activity.getString(ResourceIds.progressMessage);
                break;
            case "REVIEWER":
                message = activity.getString(ResourceIds.progressMessage);
                break;
            case "EDITOR":
                message = activity.getString(ResourceIds.progressMessage);
                break;
        }
        // isDialogWillShow is inherited from CommonAsyncTask. When it is false, dialog stays null,
        // so onPostExecute checks the same flag before dismissing.
        if (isDialogWillShow)
            dialog = ProgressDialog.show(activity, "", message, false);
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setShowAlertOn403(boolean showAlertOn403) {
        // This writes the showAlertOn403 field that is inherited from CommonAsyncTask.
        this.showAlertOn403 = showAlertOn403;
    }

    @Override
    protected Response doInBackground(FillFormFields... request) {
        this.request = request[0];
        return this.request.send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if(isDialogWillShow)
            dialog.dismiss();
        // Both counters are zeroed so that the activity's tally of loaded documents and fill tasks
        // starts over after a failed send.
        if (response == null) {
            activity.showToast(activity.getString(ResourceIds.noResponseMessage));
            activity.setLoadedDocumentCount(0);
            activity.setFillTaskCount(0);
            return;
        }
        if (response.getStatusCode() == 200) {
            // For example, a count of 2 becomes 3; this file only ever increments the count or
            // resets it to 0.
            activity.setLoadedDocumentCount(activity.getLoadedDocumentCount() + 1);
        } else {
            activity.setLoadedDocumentCount(0);
            activity.setFillTaskCount(0);
            return;
        }
        activity.onSignatureOutcome(isOnlyFormFieldsSave, showToaster);
    }
}
