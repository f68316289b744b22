/*
 * Opens a package for a PackageSigningActivity and then prepares the viewer. The base
 * onPostExecute is given a click listener that shows the SMS OTP prompt or the password prompt
 * again on a PendingViewer, for whichever credential the request carried. When the inherited
 * isProcessWillContinue flag is set, the credentials are stored in static PendingViewer fields.
 * The activity is then either refreshed or switched to read-only and loaded.
 */
package com.calrenor.sdk.asynctasks.v3.workflow;

import android.content.DialogInterface;

import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.PackageSigningActivity;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.workflow.OpenPackage;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

public class OpenPackageTask extends CommonAsyncTask<OpenPackage, Void, Response> {

    private PackageSigningActivity activity;
    private OpenPackage request;

    public OpenPackageTask(PackageSigningActivity activity) {
        super(activity);
        this.activity = activity;
        setLogMsg(BitmapUtils.formatTaskName(this.getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Response doInBackground(OpenPackage... openPackages) {
        request = openPackages[0];
        return request.send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (request.getOtp() != null) {
                    if (activity instanceof PendingViewer)
                        ((PendingViewer) activity).showSmsOtpDialog();
                }
                if (request.getPassword() != null) {
                    if (activity instanceof PendingViewer) {
                        ((PendingViewer) activity).showPasswordDialog();
                    }
                }
            }
        });
        if (isProcessWillContinue) {
            if (request.getOtp() != null) {
                // Static fields keep these values after this task ends. The OTP goes to
                // packageStatusArg and the password to packageIdArg.
                PendingViewer.packageStatusArg = request.getOtp();
            }
            if (request.getPassword() != null) {
                PendingViewer.packageIdArg = request.getPassword();
            }

            // A PendingViewer already in read-only mode is only refreshed through
            // refreshAfterSignature. In every other case the activity is marked read-only, and a
            // PendingViewer then fetches all document fields and shows the workflow message.
            if (activity instanceof PendingViewer &&
                    activity.isReadOnly()) {
                ((PendingViewer) activity).refreshAfterSignature();
            } else {
                activity.setReadOnly(true);
                if (activity instanceof PendingViewer) {
                    activity.fetchAllDocumentFields();
                }
                if (activity instanceof PendingViewer) {
                    ((PendingViewer) activity).showWorkflowMessage();
                }
            }
        }
    }
}
