/*
 * Loads a document's fields in the background and, on success, passes them through the signing
 * activity to build and display its pages. Once BitmapUtils.isSuccessResponse accepts the
 * response, prepareDocumentFields produces the response that is used. addDocumentPages then
 * attaches it to the requested document, and loadPageImages follows, in that order.
 */
package com.calrenor.sdk.asynctasks.v3.fields;

import android.app.ProgressDialog;

import com.calrenor.common.ResourceIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.BaseSigningActivity;
import com.calrenor.sdk.apis.v3.fields.GetDocumentFields;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

/**
 * <p>This asynctask will be used to get all fields with document</p>
 *
 */
public class GetDocumentFieldsTask extends
        CommonAsyncTask<GetDocumentFields, Void, GetDocumentFieldsResponse> {

    private GetDocumentFields documentFieldsRequest;
    private BaseSigningActivity activity;
    private ProgressDialog dialog;

    public GetDocumentFieldsTask(BaseSigningActivity activity) {
        super(activity);
        this.activity = activity;
        setLogMsg(BitmapUtils.formatTaskName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is skipped when the activity is finishing or destroyed, because showing a
        // dialog on a window that is going away can fail.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed())
            dialog = ProgressDialog.show(activity, "",
                    activity.getString(ResourceIds.progressMessage), false);
    }

    @Override
    protected GetDocumentFieldsResponse doInBackground(GetDocumentFields... request) {
        documentFieldsRequest = request[0];
        // The generic send result is cast, so this request's send must return a
        // GetDocumentFieldsResponse.
        return (GetDocumentFieldsResponse) documentFieldsRequest.send();
    }

    @Override
    protected void onPostExecute(GetDocumentFieldsResponse response) {
        super.onPostExecute(response);
        // The dialog is dismissed only while the activity is still alive; the fields below are
        // processed either way.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()
                && dialog.isShowing())
            dialog.dismiss();
        if (!BitmapUtils.isSuccessResponse(response, activity))
            return;

        final GetDocumentFieldsResponse documentFieldsResponse =
                activity.prepareDocumentFields(response);
        // documentFieldsRequest, saved in doInBackground, supplies the document that the new pages
        // belong to.
        activity.addDocumentPages(documentFieldsRequest.getDocument(), documentFieldsResponse);
        activity.loadPageImages();
    }
}
