/*
 * Requests an OTP for a phone number and, on success, continues the flow on the screen that asked.
 * Login receives both the number from the sent request and the one given to the constructor. Any
 * other launching activity is treated as EditGeneral and opens the OTP entry dialog for that
 * number.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.EditGeneral;
import com.calrenor.activities.Login;
import com.calrenor.sdk.apis.authentication.AuthenticationViaOTP;
import com.calrenor.sdk.apis.v3.permissions.responses.OtpResponse;

/**
 * Task class to send the OTP code to the phone provided.
 */
public class OtpAuthenticationTask  extends BaseTask<AuthenticationViaOTP, Void, OtpResponse> {

    private AuthenticationViaOTP otpRequest;
    /**
     * The phone number as supplied by the caller, passed back unchanged in both success callbacks.
     */
    private String phoneNumber;

    public OtpAuthenticationTask(Activity activity, String phone) {
        super(activity);
        this.phoneNumber=phone;
        this.setCallName("Authentication Via OTP");
    }

    @Override
    protected OtpResponse doInBackground(AuthenticationViaOTP... params) {
        // Kept so onPostExecute can read getMobileNo from the same request that was sent.
        otpRequest = params[0];
        return (OtpResponse)otpRequest.send();
    }

    @Override
    protected void onPostExecute(OtpResponse result) {
        super.onPostExecute(result);
        if (super.success) {
            if (activity instanceof Login) {
                ((Login) activity).onOtpSent(otpRequest.getMobileNo(),phoneNumber);

            }else{

                ((EditGeneral) activity).showOtpDialog(phoneNumber);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
