/*
 * Loads the current signature settings in the background and hands a successful
 * SignatureSettingsResponse to the SignatureAppearance screen that started the task.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.SignatureAppearance;
import com.calrenor.sdk.apis.v3.settings.SignatureSettings;
import com.calrenor.sdk.apis.v3.settings.responses.SignatureSettingsResponse;

/**
 * Task class to get the Current Signature Settings
 */
public class SignatureSettingsTask2 extends BaseTask<SignatureSettings, Void, SignatureSettingsResponse>{

	private SignatureSettings settings;

	public SignatureSettingsTask2(Activity activity) {
		super(activity);
		this.setCallName("Signature Settings");
	}

	@Override
	protected SignatureSettingsResponse doInBackground(
			SignatureSettings... params) {
		this.settings = params[0];
		// The cast relies on send returning a SignatureSettingsResponse. Only the first request
		// passed to execute is used.
		return (SignatureSettingsResponse)settings.send();
	}
	
	@Override
	protected void onPostExecute(SignatureSettingsResponse result) {
		super.onPostExecute(result);
		
		// No type check precedes the cast, so the launching activity must be a
		// SignatureAppearance.
		if(super.success){
			((SignatureAppearance)activity).onSettingsLoaded(result);
		}
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
