package com.fenmevex.sdk.apis.authentication.responses;

import com.fenmevex.sdk.apis.Response;

import java.io.Serializable;
import java.util.List;

/**
 * Login answer when codes were sent: one entry per channel (EMAIL_OTP or SMS_OTP).
 */
public class OTPAuthResponse extends Response {

  private List<OtpInfo> otp_info;

  public List<OtpInfo> getListOtpInfo() {
    return otp_info;
  }

  public static class OtpInfo implements Serializable {
    private String otp_type;
    private String sent_to;

    public String getOtpType() {
      return otp_type;
    }

    public String getSentTo() {
      return sent_to;
    }
  }
}
