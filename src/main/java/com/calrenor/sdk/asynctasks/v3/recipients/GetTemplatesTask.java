/*
 * Loads workflow templates on a worker thread for a fragment, with no progress dialog. The
 * response, unchecked, is passed to TemplatesFragment.onTemplatesLoaded.
 */
package com.calrenor.sdk.asynctasks.v3.recipients;

import android.app.ProgressDialog;

import androidx.fragment.app.Fragment;

import com.calrenor.fragments2.TemplatesFragment;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.apis.v3.recipients.GetTemplates;
import com.calrenor.sdk.apis.v3.recipients.responses.GetTemplateResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

public class GetTemplatesTask extends CommonAsyncTask<GetTemplates,Void,GetTemplateResponse>{
    /**
     * Holds a Fragment, which must be a TemplatesFragment for the cast in onPostExecute.
     */
    private Fragment activity;

    private ProgressDialog dialog;

    private GetTemplates request;

    public GetTemplatesTask(Fragment activity) {
        // The host activity is taken from the fragment at construction for the base class.
        super(activity.getActivity());
        this.activity = activity;
        setLogMsg(BitmapUtils.formatTaskName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected GetTemplateResponse doInBackground(GetTemplates... params) {
        request = params[0];
        // The cast assumes send returns a GetTemplateResponse for this request.
        return (GetTemplateResponse) request.send();
    }

    @Override
    protected void onPostExecute(GetTemplateResponse response) {
        super.onPostExecute(response);
        ((TemplatesFragment)activity).onTemplatesLoaded(response);
    }
}
