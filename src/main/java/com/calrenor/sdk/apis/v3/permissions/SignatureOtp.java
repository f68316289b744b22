/*
 * Requests a one-time password tied to a signature field of a document in a package, by POSTing
 * the field name as JSON to the document's otp endpoint. The package id and document id form the
 * URL path, while the field name goes in the body. The reply is parsed into an OtpResponse, with
 * the raw status copied over.
 */
package com.calrenor.sdk.apis.v3.permissions;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.permissions.responses.OtpResponse;

import java.util.HashMap;

public class SignatureOtp extends Request
{

    /**
     * documentId can be replaced through setDocumentId before a send; fieldName has no setter and
     * stays as constructed.
     */
    private String documentId, fieldName;

    public SignatureOtp(String packageID, String documentId, String fieldName) {
        super(packageID);
        this.documentId = documentId;
        this.fieldName = fieldName;
    }

    public String getDocumentId() {
        return documentId;
    }

    @Override
    public Response send()
    {

        OtpResponse response = null;
        try {

            String url = AppPreferences.getStringSetting("url", "");
            // Package P1 and document D7 give the path /v3/packages/P1/documents/D7/otp.
            url = url + "/v3/packages/" + packageID + "/documents/" + documentId + "/otp";

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", ("Bearer " + AppPreferences.getDecryptedString("access_token", "")));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            HttpClient.getInstance().setHeaders(headers);

            JsonObject otpRequest = new JsonObject();
            // The body has one property, for example {"field_name":"Signature1"}.
            otpRequest.addProperty("field_name", fieldName);

            Response res = HttpClient.getInstance().post(url, otpRequest.toString(), false);

            // No cast is needed because parseResponse is declared to return OtpResponse.
            response = parseResponse(res);
        }
        catch (Exception e)
        {
            // Any exception leaves response null, and null is returned.
            e.printStackTrace();
        }

        return response;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    @Override
    public OtpResponse parseResponse(Response res) {

        OtpResponse response = new OtpResponse();

        // A null or empty body keeps the blank OtpResponse, so only the status is filled.
        if (res.getJsonResponse() != null) {

            if (res.getJsonResponse() != null && !res.getJsonResponse().isEmpty()) {
                Gson gson = new Gson ();
                response =   gson.fromJson (res.getJsonResponse(), OtpResponse.class);

            }

        }

        response.setStatusCode (res.getStatusCode());
        response.setStatusMessage (res.getStatusMessage());
        return response;
    }


}
