/*
 * Fetches the user's role and settings with an HTTP GET and fills in defaults for settings the
 * server omits. parseResponse first maps the JSON onto a GetUserRoleResponse with Gson. It then
 * re-reads the same JSON with org.json to find which keys are absent under user_setting, and
 * switches each absent permission on. The status code and message are copied onto the result
 * whether or not the body was parsed.
 */
package com.calrenor.sdk.apis.v3.account;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.account.responses.GetUserRoleResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserRole extends Request {
    @Override
    public GetUserRoleResponse parseResponse(Response response) {
        GetUserRoleResponse responseGetUserRole = new GetUserRoleResponse();
        if (response.getJsonResponse() != null && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
            // Gson runs first, so the checks below only overwrite values that were left unset
            // because their keys were missing.
            responseGetUserRole = new Gson().fromJson(response.getJsonResponse(), GetUserRoleResponse.class);
            // Settings missing from the server reply default to allowed
            try {
                // Defaults apply only to keys absent from user_setting, so a key sent as false
                // stays false. Example: if user_setting holds only allow_delete_document set to
                // false, that stays false, while owner change, signing, and all signature and form
                // fields are set to true.
                if (!new JSONObject(response.getJsonResponse()).getJSONObject("user_setting").has("allow_delete_document")) {
                    responseGetUserRole.getUserSetting().setAllowDeleteDocument(true);
                }
                if (!new JSONObject(response.getJsonResponse()).getJSONObject("user_setting").has("allow_owner_change_recipient")) {
                    responseGetUserRole.getUserSetting().setAllowOwnerChangeRecipient(true);
                }

                if (!new JSONObject(response.getJsonResponse()).getJSONObject("user_setting").has("allow_sign_documents")) {
                    responseGetUserRole.getUserSetting().setSignDocumentsAllowed(true);
                }
                if (!new JSONObject(response.getJsonResponse()).getJSONObject("user_setting").has("signature_fields")) {
                    // A missing signature_fields object becomes a new object with setAll(true).
                    // The same pattern follows below for form_fields.
                    GetUserRoleResponse.SignatureFields objSignatureFields = new GetUserRoleResponse.SignatureFields();
                    objSignatureFields.setAll(true);
                    responseGetUserRole.getUserSetting().setSignatureFields(objSignatureFields);
                }
                if (!new JSONObject(response.getJsonResponse()).getJSONObject("user_setting").has("form_fields")) {
                    GetUserRoleResponse.FormFields objFormFields = new GetUserRoleResponse.FormFields();
                    objFormFields.setAll(true);
                    responseGetUserRole.getUserSetting().setFormFields(objFormFields);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        responseGetUserRole.setStatusCode(response.getStatusCode());
        responseGetUserRole.setStatusMessage(response.getStatusMessage());
        return responseGetUserRole;
    }

    @Override
    public GetUserRoleResponse send() {
        Response messageListResponse = null;
        try {
            String strUrl = AppPreferences.getStringSetting("url", "") + "/v3/account/role";
            final HashMap<String, String> headersMap = new HashMap<String, String>();
            headersMap.put("Content-Type", "application/json");
            headersMap.put("Accept", "application/json");
            headersMap.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headersMap.put("accept-language", AppPreferences.getStringSetting("language", ""));
            // Among the requests here, only this one sends x-base64, set to false.
            headersMap.put("x-base64", "false");
            HttpClient.getInstance().setHeaders(headersMap);
            messageListResponse = HttpClient.getInstance().get2(strUrl);
            return parseResponse(messageListResponse);

        } catch (Exception e) {
            e.printStackTrace();
            // send returns null on any exception.
            return null;
        }

    }
}
