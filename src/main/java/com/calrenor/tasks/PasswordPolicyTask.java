/*
 * Loads the account password policy in the background. On success it delivers the policy to
 * whichever supported screen launched the task: PasswordChanger through onPasswordPolicyLoaded, or
 * PasswordResetActivity through onPolicyLoaded. Other activities get no callback.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.PasswordChanger;
import com.calrenor.activities.PasswordResetActivity;
import com.calrenor.sdk.apis.v3.account.GetAccountPasswordPolicy;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountPasswordPolicyResponse;

/**
 * Task class to get the Password Policy settings for the user account linked with the signing in user
 */
public class PasswordPolicyTask  extends BaseTask<GetAccountPasswordPolicy, Void, GetAccountPasswordPolicyResponse> {

    private GetAccountPasswordPolicy policyRequest;

    public PasswordPolicyTask(Activity activity) {
        super(activity);
        this.setCallName("Get Account Password policy");
    }

    @Override
    protected GetAccountPasswordPolicyResponse doInBackground(GetAccountPasswordPolicy... params) {
        this.policyRequest = params[0];
        // No cast is needed, because send for this request type already returns something
        // assignable to GetAccountPasswordPolicyResponse.
        return policyRequest.send();
    }

    @Override
    protected void onPostExecute(GetAccountPasswordPolicyResponse result) {
        super.onPostExecute(result);

        if (super.success) {
            // PasswordChanger is tested first, so an activity of both types would get only that
            // callback.
            if (activity instanceof PasswordChanger) {
                ((PasswordChanger) activity).onPasswordPolicyLoaded(result);
            } else if(activity instanceof PasswordResetActivity){
                ((PasswordResetActivity) activity).onPolicyLoaded(result);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
