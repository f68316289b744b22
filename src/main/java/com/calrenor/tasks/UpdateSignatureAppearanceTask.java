/*
 * Updates the signature appearance settings in the background. On success it reports back to
 * whichever of two screens launched it: EditGeneral through onProfileUpdated, or
 * SignatureAppearance through onSettingsUpdated.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.EditGeneral;
import com.calrenor.activities.SignatureAppearance;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.settings.UpdateSignatureAppearance;

/**
 * Task class to update the user settings related to the signature appearance
 */
public class UpdateSignatureAppearanceTask extends BaseTask<UpdateSignatureAppearance, Void, Response>{

	public UpdateSignatureAppearanceTask(Activity activity) {
		super(activity);
		this.setCallName("Update Signature Appearance");
	}

	@Override
	protected Response doInBackground(UpdateSignatureAppearance... params) {
		return params[0].send();
	}
	
	@Override
	protected void onPostExecute(Response result) {
		super.onPostExecute(result);
		
		if(super.success){
			// EditGeneral is checked first, and an activity of neither type is left without a
			// callback.
			if(activity instanceof EditGeneral)
				((EditGeneral) activity).onProfileUpdated(result);
			else if(activity instanceof SignatureAppearance)
				((SignatureAppearance) activity).onSettingsUpdated(result);

		}
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
