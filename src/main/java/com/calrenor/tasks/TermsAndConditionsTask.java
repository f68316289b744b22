/*
 * Downloads the terms and conditions in the background and, on success, hands them to the
 * TermsAndConditions screen that launched the task. The call name registered with the base task is
 * "About".
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.TermsAndConditions;
import com.calrenor.sdk.apis.v3.registration.Terms;
import com.calrenor.sdk.apis.v3.registration.responses.TermsAndConditionsResponse;

/**
 * Task class to get the Terms and conditions
 */
public class TermsAndConditionsTask extends BaseTask<Terms, Void, TermsAndConditionsResponse>{

	private Terms terms;

	public TermsAndConditionsTask(Activity activity) {
		super(activity);
		this.setCallName("About");
	}

	@Override
	protected TermsAndConditionsResponse doInBackground(Terms... params) {
		this.terms = params[0];
		// The cast expects a TermsAndConditionsResponse, and the activity cast below likewise
		// expects a TermsAndConditions screen.
		return (TermsAndConditionsResponse)terms.send();
	}
	
	@Override
	protected void onPostExecute(TermsAndConditionsResponse result) {
		super.onPostExecute(result);
		
		if(super.success){
			((TermsAndConditions)activity).onTermsLoaded(result);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
