package com.calrenor.sdk.apis.v3.common;

import java.io.Serializable;

/**
 * Whether signing a field needs an SMS one-time password, and its settings.
 */
public class OtpAuthentication implements Serializable {
    private boolean enabled;
    private SmsOtp sms_otp;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public SmsOtp getSmsOtp() {
        return sms_otp;
    }

    public void setSmsOtp(SmsOtp sms_otp) {
        this.sms_otp = sms_otp;
    }
}
