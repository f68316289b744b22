/*
 * Uploads a new profile image in the background. On success it passes the response to the
 * EditGeneral screen's onProfileUpdated.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.EditGeneral;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.account.UpdateProfileImage;

/**
 * Task class to change the user Profile Image on the server
 */
public class UpdateProfileImageTask extends BaseTask<UpdateProfileImage, Void, Response>{

	public UpdateProfileImageTask(Activity activity) {
		super(activity);
		this.setCallName("Update Profile Image");
	}

	@Override
	protected Response doInBackground(UpdateProfileImage... params) {
		return params[0].send();
	}
	
	@Override
	protected void onPostExecute(Response result) {
		super.onPostExecute(result);
		
		// The activity is cast without a type check, so only an EditGeneral screen may start this
		// task.
		if(super.success){
			((EditGeneral) activity).onProfileUpdated(result);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
