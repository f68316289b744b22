package com.fenmevex.sdk.models;

/**
 * One code to verify: its channel (EMAIL_OTP or SMS_OTP) and the code typed.
 */
public class OTPVerifyInfo {

  private final String otp_type;
  private final String otp;

  public OTPVerifyInfo(String otpType, String otp) {
    this.otp_type = otpType;
    this.otp = otp;
  }
}
