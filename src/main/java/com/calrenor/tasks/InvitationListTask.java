/*
 * Fetches the pending invitation list and routes it to whichever screen started it, checking the
 * caller's concrete type after BaseTask has set success.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.Login;
import com.calrenor.activities.Registration;
import com.calrenor.activities.Splash;
import com.calrenor.sdk.apis.v3.invitation.Invitations;
import com.calrenor.sdk.apis.v3.invitation.responses.InvitationListResponse;

public class InvitationListTask extends BaseTask<Invitations, Void, InvitationListResponse> {
    /**
     * Same object as the inherited activity field, kept under the plain Activity type.
     */
    private Activity callingActivity;
    private Invitations request;

    public InvitationListTask(Activity activity) {
        super(activity);
        this.callingActivity = activity;
        this.setCallName("Invitation");
    }

    @Override
    protected InvitationListResponse doInBackground(Invitations... params) {
        request = params[0];
        return (InvitationListResponse) params[0].send();
    }

    @Override
    protected void onPostExecute(InvitationListResponse response) {
        // If showErrors is on, a null response also brings up BaseTask's generic error dialog,
        // whose button finishes this screen. Splash is still handed that null, so its
        // onInvitationsLoaded must accept null.
        super.onPostExecute(response);
        // After a 200 or 201, Splash, Login and Registration each get their own callback; any
        // other calling activity receives nothing. Splash is told of a failed lookup as well.
        if (success) {
            if (callingActivity instanceof Splash) {
                ((Splash) callingActivity).onInvitationsLoaded(response);
            } else if (callingActivity instanceof Login) {
                ((Login) callingActivity).onInvitationsLoaded(response);
            } else if (callingActivity instanceof Registration) {
                ((Registration) callingActivity).onInvitationsLoaded(response);
            } else if (callingActivity instanceof Splash) {
            }
        } else if (callingActivity instanceof Splash) {
            ((Splash) callingActivity).onInvitationsLoaded(response);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
