package com.calrenor.sdk.asynctasks.v3.documents;

import android.app.Activity;

import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.DeleteWorkflowUser;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

/**
 * Delete a Workflow user
 */
public class DeleteWorkflowUserTask extends CommonAsyncTask<DeleteWorkflowUser, Void, Response> {

    private Activity activity;
    private DeleteWorkflowUser request;

    public DeleteWorkflowUserTask(Activity activity) {
        super(activity);
        this.activity = activity;
        setLogMsg(BitmapUtils.formatTaskName(this.getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        // The loader shown here is either hidden directly below or left to onWorkflowSaved
        // along with the response.
        super.onPreExecute();
        ((PackagePreparer)activity).showProgressDialog();
    }

    @Override
    protected Response doInBackground(DeleteWorkflowUser... params) {
        request = params[0];
        return request.send();
    }

    @Override
    protected void onPostExecute(Response result) {
        super.onPostExecute(result);

        // The flag is read after super.onPostExecute has run, so the outcome of that call decides
        // which branch is taken.
        if(isProcessWillContinue)
            ((PackagePreparer) activity).onWorkflowSaved(result);
        else
            ((PackagePreparer) activity).dismissProgressDialog();
    }
}
