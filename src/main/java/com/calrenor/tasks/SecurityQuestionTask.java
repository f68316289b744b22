/*
 * Sends a security question request and, on a 200 or 201, returns the reply to the activities
 * package's SecurityQuestion screen through onSecurityQuestionResult.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.account.SecurityQuestion;

public class SecurityQuestionTask extends BaseTask<SecurityQuestion, Void, Response> {

    public SecurityQuestionTask(Activity activity) {
        super(activity);
        this.setCallName("Security Question");
    }

    @Override
    protected Response doInBackground(SecurityQuestion... params) {
        return params[0].send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        // The screen shares its simple name with the request type, hence the fully qualified cast;
        // only that screen may start this task.
        if (success) {
            ((com.calrenor.activities.SecurityQuestion) activity).onSecurityQuestionResult(response);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
