/*
 * Logs in through SSO in the background and reports the outcome to the Login screen. Success, a
 * 403 forbidden response and any other failure each have their own callback.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.Login;
import com.calrenor.sdk.apis.authentication.AuthenticateSSO;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;

/**
 * Task class to login user with SSO provider and fetch user information along with login
 */
public class SsoLoginTask extends BaseTask<AuthenticateSSO, Void, AuthenticationResponse>{

	public SsoLoginTask(Activity activity) {
		super(activity);
		this.setCallName("SSO");
	}

	@Override
    protected AuthenticationResponse doInBackground(AuthenticateSSO... params) {
        return (AuthenticationResponse) params[0].send();
    }
	
    @Override
    protected void onPostExecute(AuthenticationResponse result){
    	super.onPostExecute(result);
        if(this.success){
        	if(this.activity instanceof Login)	{
        		((Login) activity).onSsoLoginSuccess(result);
        	}
       }
       else{
    	   // A 403 is handled before any Login type check, so it requires the activity to be a
    	   // Login. In the else branch the result may be null, so onSsoLoginFailure must accept
    	   // null.
    	   if (result != null && result.getStatusCode() == 403) {
               ((Login)activity).onSsoLoginForbidden(result);
           }
    	   else if(this.activity instanceof Login)
        		((Login) activity).onSsoLoginFailure(result);
       }
    }	
}
