/*
 * Creates a new account by POSTing a registration form and maps the reply into a
 * RegistrationResponse. Email, name, the two consent flags and an optional invitation come through
 * the constructor. National ID, mobile number, job title and company name come through setters and
 * are included only if set before send. send assembles the JSON body, adding each optional text
 * field only when it is non-null and non-empty, and parseResponse converts the reply.
 */
package com.calrenor.sdk.apis.v3.registration;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.invitation.responses.InvitationResponse;
import com.calrenor.sdk.apis.v3.registration.responses.RegistrationResponse;

import java.util.HashMap;

public class Register extends Request {
  private String userEmail;
  private String userName;
  private String userNID;
  private String mobileNumber;
  private String jobTitle;
  private String companyName;
  private boolean isAcceptedServiceAgreement = false;
  private boolean isAcceptedMarketingEmails = false;
  private InvitationResponse invitationResponse;

  public Register(String userEmail, String userName, boolean isAcceptedServiceAgreement,
                  boolean isAcceptedMarketingEmails, InvitationResponse invitationResponse) {
    this.userEmail = userEmail;
    this.userName = userName;
    this.invitationResponse = invitationResponse;
    this.isAcceptedServiceAgreement = isAcceptedServiceAgreement;
    this.isAcceptedMarketingEmails = isAcceptedMarketingEmails;
  }

  @Override
  public Response parseResponse(Response response) {
    // A reply with a null or empty body keeps this empty instance, which still receives the status
    // code and message below.
    RegistrationResponse parsedResponse = new RegistrationResponse();

    if (response.getJsonResponse() != null) {
      if (response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
        Gson gson = new Gson();
        parsedResponse = gson.fromJson(response.getJsonResponse(), RegistrationResponse.class);
      }
    }
    // The raw reply's status code and message replace any values Gson read from the body.
    parsedResponse.setStatusCode(response.getStatusCode());
    parsedResponse.setStatusMessage(response.getStatusMessage());
    return parsedResponse;
  }

  @Override
  public Response send() {
    RegistrationResponse response = null;
    try {
      String url = AppPreferences.getStringSetting("url", "") + "/v3/account/";
      HashMap<String, String> header = new HashMap<>();
      header.put("Content-Type", "application/json");
      header.put("Accept", "application/json");
      // Authorization uses the stored client-credential token, not the decrypted access_token that
      // the settings requests read.
      header.put("Authorization",
        "Bearer " + AppPreferences.getStringSetting("client_credential_access_token", ""));
      header.put("accept-language", AppPreferences.getStringSetting("language", ""));
      HttpClient.getInstance().setHeaders(header);

      JsonObject json = new JsonObject();
      json.addProperty("user_email", userEmail);
      json.addProperty("user_name", userName);
      // An empty string is treated the same as null: the key is left out, so {"user_national_id":
      // ""} is never sent.
      if (userNID != null && !userNID.isEmpty()) {
        json.addProperty("user_national_id", userNID);
      }
      if (mobileNumber != null && !mobileNumber.isEmpty()) {
        json.addProperty("mobile_number", mobileNumber);
      }
      if (jobTitle != null && !jobTitle.isEmpty()) {
        json.addProperty("job_title", jobTitle);
      }
      if (companyName != null && !companyName.isEmpty()) {
        json.addProperty("company_name", companyName);
      }
      json.addProperty("service_agreements", isAcceptedServiceAgreement);
      json.addProperty("marketing_emails", isAcceptedMarketingEmails);
      // A non-null invitation always adds an "invitation" object, even when all three of its
      // fields are null or empty, in which case the value is {}.
      if (invitationResponse != null) {
        JsonObject invitation = new JsonObject();
        if (invitationResponse.getEnterpriseName() != null && !invitationResponse.getEnterpriseName().isEmpty()) {
          invitation.addProperty("enterprise_name", invitationResponse.getEnterpriseName());
        }
        if (invitationResponse.getEnterpriseRole() != null && !invitationResponse.getEnterpriseRole().isEmpty()) {
          invitation.addProperty("enterprise_role", invitationResponse.getEnterpriseRole());
        }
        if (invitationResponse.getInvitedBy() != null && !invitationResponse.getInvitedBy().isEmpty()) {
          invitation.addProperty("invited_by", invitationResponse.getInvitedBy());
        }
        json.add("invitation", invitation);
      }
      // The cast holds because parseResponse returns a RegistrationResponse in every branch.
      response = (RegistrationResponse) parseResponse(HttpClient.getInstance().post(url, json.toString(), false));
    } catch (Exception e) {
      e.printStackTrace();
    }

    return response;
  }

  /**
   * Setters feed optional body fields; they must be called before send for their values to appear
   * in that request.
   */
  public void setUserNID(String userNID) {
    this.userNID = userNID;
  }

  public void setMobileNumber(String mobileNumber) {
    this.mobileNumber = mobileNumber;
  }

  public void setJobTitle(String jobTitle) {
    this.jobTitle = jobTitle;
  }

  public void setCompanyName(String companyName) {
    this.companyName = companyName;
  }
}
