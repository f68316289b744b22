package com.calrenor.sdk.asynctasks.v3.documents;

import android.app.Activity;

import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.ChangeRecipientOrder;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

/**
 * Change the order of Recipients
 */
public class ChangeRecipientOrderTask extends CommonAsyncTask<ChangeRecipientOrder, Void, Response> {

    private Activity activity;
    private ChangeRecipientOrder request;

    /**
     * Runs without a loader and calls back to no activity method. CommonAsyncTask alone handles
     * the response.
     */
    public ChangeRecipientOrderTask(Activity activity) {
        super(activity);
        this.activity = activity;
        setLogMsg(BitmapUtils.formatTaskName(this.getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Response doInBackground(ChangeRecipientOrder... params) {
        // Extra request arguments are ignored, and an empty argument list fails here.
        request = params[0];
        return request.send();
    }

    @Override
    protected void onPostExecute(Response result) {
        super.onPostExecute(result);
    }
}
