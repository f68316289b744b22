package com.calrenor.sdk.apis.v3.common;

import java.io.Serializable;

/**
 * SMS one-time password settings: the number the code goes to, the code length and how many
 * seconds to wait before it may be sent again.
 */
public class SmsOtp implements Serializable {
    private boolean enabled;
    private String mobile_number;
    private int otp_length;
    private int retry_duration;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getMobileNumber() {
        return mobile_number;
    }

    public void setMobileNumber(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public int getOtpLength() {
        return otp_length;
    }

    public void setOtp_length(int otp_length) {
        this.otp_length = otp_length;
    }

    public int getRetryDuration() {
        return retry_duration;
    }

    public void setRetry_duration(int retry_duration) {
        this.retry_duration = retry_duration;
    }
}
