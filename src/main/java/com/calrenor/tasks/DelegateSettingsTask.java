/*
 * Loads the delegate signing settings. The request is sent in the background, its result is cast
 * to DelegateSettingsResponse, and on success it is passed to the DelegateSigning activity that
 * started the task.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.DelegateSigning;
import com.calrenor.sdk.apis.v3.settings.DelegateSettings;
import com.calrenor.sdk.apis.v3.settings.responses.DelegateSettingsResponse;

/**
 * Task class to get the Delegate Signing Settings.
 */
public class DelegateSettingsTask extends BaseTask<DelegateSettings, Void, DelegateSettingsResponse>{

	
	public DelegateSettingsTask(Activity activity) {
		super(activity);
		this.setCallName("Get Delegate signing");
	}
	
	@Override
	protected DelegateSettingsResponse doInBackground(DelegateSettings... params) {
		// The cast assumes send returns a DelegateSettingsResponse for this request type; any
		// other response class would throw ClassCastException on the worker thread.
		return (DelegateSettingsResponse) params[0].send();
	}
	
	@Override
	protected void onPostExecute(DelegateSettingsResponse result) {
		super.onPostExecute(result);
		
		// success is read only after the base onPostExecute has processed the result.
		if(success){
			((DelegateSigning) activity).onDelegateSettingsLoaded(result);
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
}
