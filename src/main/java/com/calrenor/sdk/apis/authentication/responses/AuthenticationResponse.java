package com.calrenor.sdk.apis.authentication.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

/**
 * Token answer of /authenticate and /authenticate/sso. On a second-factor step (403) the
 * x-otp and x-mobile-number headers are copied into otpAccessToken and mobileNumber.
 */
public class AuthenticationResponse extends Response {

    //-------------------------------------------------
    // JSON Attributes
    //-------------------------------------------------
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    /**
     * Lifetime in seconds, kept as text.
     */
    @SerializedName("expires_in")
    private String expiresIn;

    //-------------------------------------------------
    // From response headers
    //-------------------------------------------------
    private String otpAccessToken;
    private String mobileNumber;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public String getOtpAccessToken() {
        return otpAccessToken;
    }

    public void setOtpAccessToken(String otpAccessToken) {
        this.otpAccessToken = otpAccessToken;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }
}
