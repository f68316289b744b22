package com.calrenor.sdk.asynctasks.v3.documents;

import android.app.Activity;

import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.ChangeDocumentOrder;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

/**
 * Change Document Order
 */
public class ChangeDocumentOrderTask extends CommonAsyncTask<ChangeDocumentOrder, Void, Response> {

    private Activity activity;
    private ChangeDocumentOrder request;

    /**
     * No progress dialog or activity callback is used. The response is handled only by the base
     * class's onPostExecute.
     */
    public ChangeDocumentOrderTask(Activity activity) {
        super(activity);
        this.activity = activity;
        setLogMsg(BitmapUtils.formatTaskName(this.getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Response doInBackground(ChangeDocumentOrder... params) {
        // Only the first request is sent. Executing with no arguments throws
        // ArrayIndexOutOfBoundsException.
        request = params[0];
        return request.send();
    }

    @Override
    protected void onPostExecute(Response result) {
        super.onPostExecute(result);
    }

}
