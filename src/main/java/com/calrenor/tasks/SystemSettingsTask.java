/*
 * Fetches the system settings in the background and saves them locally through AppSettings2. On
 * success they are always stored and, for a Home screen, also delivered to it. When the base task
 * reports failure, a Splash screen still stores a response that carries status 200 or 201.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.AppSettings2;
import com.calrenor.activities.Home;
import com.calrenor.activities.Splash;
import com.calrenor.sdk.apis.v3.global.SystemSettings;
import com.calrenor.sdk.apis.v3.global.responses.SystemSettingsResponse;

/**
 * Task class to save the System Settings locally
 */
public class SystemSettingsTask extends BaseTask<SystemSettings, Void, SystemSettingsResponse>{

	private SystemSettings settings;

	public SystemSettingsTask(Activity activity) {
		super(activity);
		this.setCallName("System Settings");
	}

	@Override
	protected SystemSettingsResponse doInBackground(SystemSettings... params) {
		this.settings = params[0];
		return (SystemSettingsResponse)this.settings.send();
	}
	
	@Override
	protected void onPostExecute(SystemSettingsResponse result) {
		super.onPostExecute(result);
        // The settings are saved before the Home callback runs, so the stored copy is already
        // updated when Home handles the result.
        if(this.success){
            AppSettings2.saveSystemSettings(result, activity);

            if(this.activity instanceof Home){
                ((Home)this.activity).onSystemSettingsLoaded(result);
            }
        }
        else if(this.activity instanceof Splash && result != null
                && (result.getStatusCode() == 200
                || result.getStatusCode() == 201 )) {
            AppSettings2.saveSystemSettings(result, activity);
        }
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
