/*
 * Sends a change to the initials appearance settings in the background. On success it notifies a
 * SignatureAppearance launcher through onSettingsUpdated, the same callback used by the signature
 * design and appearance tasks.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.SignatureAppearance;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.settings.UpdateInitialsAppearance;

/**
 * Task class to change the user settings regarding the initials appearance
 */
public class UpdateInitialsAppearanceTask extends BaseTask<UpdateInitialsAppearance, Void, Response>{

	public UpdateInitialsAppearanceTask(Activity activity) {
		super(activity);
		this.setCallName("Update Initials Appearance");
	}

	@Override
	protected Response doInBackground(UpdateInitialsAppearance... params) {
		return params[0].send();
	}
	
	@Override
	protected void onPostExecute(Response result) {
		super.onPostExecute(result);
		
		if(super.success){

			// The type check lets other screens start this task without receiving a callback.
			if(activity instanceof SignatureAppearance)
				((SignatureAppearance) activity).onSettingsUpdated(result);
		}
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
