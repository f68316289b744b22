/*
 * Sends a request to reject invitations and, when BaseTask classifies the reply as 200 or 201,
 * hands it to the AccountInvitation screen through onRejectResponse.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.AccountInvitation;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.invitation.RejectInvitations;

public class RejectInvitationsTask extends BaseTask<RejectInvitations, Void, Response> {
    private RejectInvitations request;

    public RejectInvitationsTask(Activity activity) {
        super(activity);
        this.setCallName("Reject Invitations");
    }

    @Override
    protected Response doInBackground(RejectInvitations... params) {
        request = params[0];
        return params[0].send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        // The cast assumes an AccountInvitation caller, and failures call back nothing.
        if (success) {
            ((AccountInvitation) activity).onRejectResponse(response);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
