/*
 * Looks up the verification entry for one field of a document. send GETs the document's
 * verification list, logs the raw result and hands it to parseResponse. parseResponse deserializes
 * a JSON array of Verification objects and picks the first whose field name equals fieldID,
 * ignoring case. The matched entry itself is returned, with the HTTP status code and message
 * copied onto it, or null when nothing matches.
 */
package com.calrenor.sdk.apis.v3.documents;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrenor.common.AppContext;
import com.calrenor.common.AppPreferences;
import com.calrenor.common.util.Logger;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * Used to get document verification status
 */
public class GetDocumentVerificationStatus extends Request {

    /**
     * String: Document ID and field ID
     */
    private String documentID, fieldID;

    /**
     * Constructor to initialize values
     *
     * @param packageID:  PackageID
     * @param documentID: Document ID
     * @param fieldID:    Field ID
     */
    public GetDocumentVerificationStatus(String packageID, String documentID, String fieldID) {
        super(packageID);
        this.documentID = documentID;
        this.fieldID = fieldID;
    }

    @Override
    public Response parseResponse(Response response) {
        // This blank Verification is returned only for a null or empty body, and then it carries
        // just the status code and message.
        VerificationResponse.Verification apiResponse = new VerificationResponse.Verification();
        if (response.getJsonResponse() != null) {
            if (response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
                Gson gson = new Gson();
                // The TypeToken keeps the List element type, so Gson builds Verification objects.
                Type type = new TypeToken<List<VerificationResponse.Verification>>() {}.getType();
                List<VerificationResponse.Verification> verificationList = gson.fromJson(response.getJsonResponse(), type);
                // Stays -1 when no field name matches
                int index = -1;
                if (verificationList != null) {
                    for (int i = 0; i < verificationList.size(); i++) {
                        // The comparison ignores case, so "Sig1" matches "sig1". The loop stops at
                        // the first match, so a later entry with the same name is never picked. A
                        // null field name in the list throws here; send catches it and returns
                        // null.
                        if (verificationList.get(i).getFieldName().equalsIgnoreCase(fieldID)) {
                            index = i;
                            break;
                        }
                    }
                }
                // Without a matching entry there is no verification for this field, as with an
                // empty array.
                if (index < 0) {
                    // Returning here skips the status copy. A missing field therefore gives null,
                    // the same return value as a failed request.
                    return null;
                }
                apiResponse = verificationList.get(index);

            }
        }
        apiResponse.setStatusCode(response.getStatusCode());
        apiResponse.setStatusMessage(response.getStatusMessage());
        return apiResponse;
    }

    @Override
    public Response send() {
        VerificationResponse.Verification response = null;
        try {
            String requestUrl = AppPreferences.getStringSetting("url", "") + "/v3/packages/" + packageID + "/documents/" + documentID + "/verification";

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            HttpClient.getInstance().setHeaders(headers);
            Response result = HttpClient.getInstance().get2(requestUrl);
            // Logs the raw Response through Logger.e before it is parsed.
            Logger.e(AppContext.getInstance(), "Result " + result);

            // The cast holds because parseResponse returns either a Verification or null.
            response = (VerificationResponse.Verification) parseResponse(result);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}
