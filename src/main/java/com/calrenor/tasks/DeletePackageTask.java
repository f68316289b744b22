/*
 * Deletes a package on the server in the background. On success it tells the PackageListing
 * activity which package was removed, using the request kept from the background step.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.PackageListing;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.workflow.DeletePackage;

/**
 * Task class to delete any package from the user Inbox.
 */
public class DeletePackageTask  extends BaseTask<DeletePackage, Void, Response> {

    /**
     * Stored in doInBackground so onPostExecute can name the deleted package; AsyncTask makes this
     * write visible on the UI thread.
     */
    private DeletePackage deletePackage;

    public DeletePackageTask(Activity activity) {
        super(activity);
        this.setCallName("Delete document");
    }

    @Override
    protected Response doInBackground(DeletePackage... params) {
        this.deletePackage = params[0];
        return deletePackage.send();
    }

    @Override
    protected void onPostExecute(Response result) {
        super.onPostExecute(result);

        // The launching activity must be a PackageListing, or the cast throws.
        if (super.success) {
            ((PackageListing) activity).onPackageDeleted(deletePackage.getPackage(), result);
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
