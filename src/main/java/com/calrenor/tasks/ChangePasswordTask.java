/*
 * Sends one ChangePassword request off the UI thread. When the base task reports success, it hands
 * the response to the launching activity, which must be a PasswordChanger.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.PasswordChanger;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.account.ChangePassword;

/**
 * Task class to change the user password
 */
public class ChangePasswordTask extends BaseTask<ChangePassword, Void, Response>{

	public ChangePasswordTask(Activity activity) {
		super(activity);
		this.setCallName("Change Password");
	}

	@Override
	protected Response doInBackground(ChangePassword... params) {
        // Only the first request is sent, so execute must be given at least one.
        return params[0].send();
	}
	
	@Override
	protected void onPostExecute(Response result) {
		super.onPostExecute(result);
		
		if(super.success){
			((PasswordChanger)activity).onPasswordChanged(result);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
