/*
 * Sends a new signature appearance design in the background. On success it notifies a
 * SignatureAppearance launcher via onSettingsUpdated; any other launching activity receives no
 * callback.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.SignatureAppearance;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.settings.UpdateSignatureAppearanceDesign;

/**
 * Task class to change the user settings regarding the signature appearance design
 */
public class UpdateSignatureAppearanceDesignTask extends BaseTask<UpdateSignatureAppearanceDesign, Void, Response>{

	public UpdateSignatureAppearanceDesignTask(Activity activity) {
		super(activity);
		this.setCallName("Update Signature Appearance Design");
	}

	@Override
	protected Response doInBackground(UpdateSignatureAppearanceDesign... params) {
		// Only the first request given to execute is sent, so at least one is required.
		return params[0].send();
	}
	
	@Override
	protected void onPostExecute(Response result) {
		super.onPostExecute(result);
		
		if(super.success){
			// instanceof is false for a null activity, so no callback fires in that case.
			if(activity instanceof SignatureAppearance)
				((SignatureAppearance) activity).onSettingsUpdated(result);
		}
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
