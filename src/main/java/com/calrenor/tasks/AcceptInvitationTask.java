/*
 * Sends one AcceptInvitation off the main thread; on success, it closes the current screen and
 * opens DashBoard.
 */
package com.calrenor.tasks;

import android.app.Activity;
import android.content.Intent;

import com.calrenor.activities.DashBoard;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.invitation.AcceptInvitation;

/**
 * Accepts one enterprise invitation; once joined, the invitations screen gives way to DashBoard.
 */
public class AcceptInvitationTask extends BaseTask<AcceptInvitation, Void, Response> {

    public AcceptInvitationTask(Activity activity) {
        super(activity);
        this.setCallName("Accept Invitation");
    }

    @Override
    protected Response doInBackground(AcceptInvitation... params) {
        // Only the first request passed to execute is sent.
        return params[0].send();
    }

    @Override
    protected void onPostExecute(Response response) {
        // The base handling runs first, and the screen changes only when success is set.
        super.onPostExecute(response);
        if (success) {
            // The invitations screen is finished so that it is not left under DashBoard.
            activity.finish();
            activity.startActivity(new Intent(activity, DashBoard.class));
        }
    }
}
