/*
 * Fetches account details with an HTTP GET and maps the reply onto a GetAccountDetailResponse. The
 * optional otpToken, set through setOtpToken before send, decides which bearer token authorises
 * the call; otherwise the stored access token is used. parseResponse narrows its return type to
 * GetAccountDetailResponse and copies the status code and message in every case.
 */
package com.calrenor.sdk.apis.v3.account;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountDetailResponse;

import java.util.HashMap;

public class GetAccountDetail extends Request {
    /**
     * This is null by default, since no constructor sets it. Any non-null value, even an empty
     * string, becomes the bearer token.
     */
    private String otpToken;

    public String getOtpToken() {
        return otpToken;
    }

    public void setOtpToken(String otpToken) {
        this.otpToken = otpToken;
    }

    @Override
    public GetAccountDetailResponse parseResponse(Response response) {
        GetAccountDetailResponse responseGetAccount = new GetAccountDetailResponse();
        // A missing or empty body yields an empty GetAccountDetailResponse that carries only the
        // status.
        if (response.getJsonResponse() != null && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
            responseGetAccount = new Gson().fromJson(response.getJsonResponse(), GetAccountDetailResponse.class);
        }
        responseGetAccount.setStatusCode(response.getStatusCode());
        responseGetAccount.setStatusMessage(response.getStatusMessage());
        return responseGetAccount;
    }
    @Override
    public GetAccountDetailResponse send() {
        Response messageListResponse = null;
        try {
            String strUrl = AppPreferences.getStringSetting("url", "") + "/v3/account";
            final HashMap<String, String> headersMap = new HashMap<String, String>();
            headersMap.put("Content-Type", "application/json");
            headersMap.put("Accept", "application/json");
            // An OTP token, when set, takes the place of the stored access token
            if(otpToken!=null){
                headersMap.put("Authorization", "Bearer " + otpToken);
            }else{
                headersMap.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            }
            headersMap.put("accept-language", AppPreferences.getStringSetting("language", ""));
            // The headers are set first because get2 takes only the URL.
            HttpClient.getInstance().setHeaders(headersMap);
            messageListResponse = HttpClient.getInstance().get2(strUrl);
            return parseResponse(messageListResponse);

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception makes send return null.
            return null;
        }

    }
}
