/*
 * Signs one signature field of a document by sending a POST with a JSON body. The constructor
 * fixes the package, document, field and optional image, and the setters add the password, the SMS
 * code and the signature details. Each setter must be called before send(), which reads the fields
 * only when it builds the request. send() puts the password and code into headers and everything
 * else into the body. parseResponse() then maps the reply to a VerificationResponse that carries
 * the HTTP status.
 */
package com.calrenor.sdk.apis.v3.documents;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationResponse;

import java.util.HashMap;

/**
 * Used to sign a signature field of a document. The reply tells whether the field is SIGNED, or
 * PENDING while a remote authorisation is awaited, with the verification of the signature.
 */
public class SignDocument extends Request {

    /**
     * documentID goes into the URL path; fieldName and image go into the body.
     */
    private String documentID, fieldName, image;

    /**
     * Null unless set; a null value keeps its header out of the request.
     */
    private String password, otp;

    /**
     * Optional details, copied into the body under keys such as signing_reason and
     * contact_information.
     */
    private String reason, location, contactInfo, appearanceDesign, signingCapacity, witnessSigningCapacity;

    /**
     * image is the base64 PNG of the drawn signature, if any.
     */
    public SignDocument(String packageID, String documentID, String fieldName, String image) {
        // packageID is stored by the base class, and send() reads it to build the URL.
        super(packageID);
        this.documentID = documentID;
        this.fieldName = fieldName;
        this.image = image;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setContactInfo(String contactInfo) {
        this.contactInfo = contactInfo;
    }

    public void setAppearanceDesign(String appearanceDesign) {
        this.appearanceDesign = appearanceDesign;
    }

    public void setSigningCapacity(String signingCapacity) {
        this.signingCapacity = signingCapacity;
    }

    public void setWitnessSigningCapacity(String witnessSigningCapacity) {
        this.witnessSigningCapacity = witnessSigningCapacity;
    }

    @Override
    public Response parseResponse(Response response) {
        // Starts from an empty VerificationResponse, so an empty body still gives a typed result
        // that carries its status, instead of the null that Gson returns for an empty string.
        VerificationResponse apiResponse = new VerificationResponse();
        if (response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
            apiResponse = new Gson().fromJson(response.getJsonResponse(), VerificationResponse.class);
        }
        // Status is copied from the HTTP exchange, because Gson leaves the transient status fields
        // unset.
        apiResponse.setStatusCode(response.getStatusCode());
        apiResponse.setStatusMessage(response.getStatusMessage());
        return apiResponse;
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            String requestUrl = AppPreferences.getStringSetting("url", "") + "/v3/packages/" + packageID + "/documents/" + documentID + "/sign";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            // The access token is read and decrypted on each send, so a token stored between calls
            // is picked up.
            headers.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            // The signing password and the SMS code travel as headers, like those of OpenPackage.
            if (password != null)
                headers.put("x-password", password);
            if (otp != null)
                headers.put("x-otp", otp);
            // Headers, including any password or code, are set on the shared instance just before
            // the post.
            HttpClient.getInstance().setHeaders(headers);

            // Values never set are sent as JSON null.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("field_name", fieldName);
            jsonObject.addProperty("image", image);
            jsonObject.addProperty("signing_reason", reason);
            jsonObject.addProperty("signing_location", location);
            jsonObject.addProperty("contact_information", contactInfo);
            jsonObject.addProperty("appearance_design", appearanceDesign);
            jsonObject.addProperty("signing_capacity", signingCapacity);
            jsonObject.addProperty("witness_signing_capacity", witnessSigningCapacity);

            // A SIGNED reply and a PENDING reply are parsed the same way, so callers tell them
            // apart through the VerificationResponse.
            response = parseResponse(HttpClient.getInstance().post(requestUrl, jsonObject.toString(), Boolean.FALSE));
        } catch (Exception e) {
            // On any exception the stack trace is printed and null is returned, so the result
            // alone does not show whether the network or the parsing failed.
            e.printStackTrace();
        }
        return response;
    }
}
