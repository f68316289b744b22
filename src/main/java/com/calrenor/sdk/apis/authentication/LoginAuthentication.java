/*
 * Builds a form-encoded token request, posts it to the base URL plus "/authenticate" and turns the
 * reply into an AuthenticationResponse. The grant type decides which form fields are sent. A
 * caller builds it with a context, a grant type and, depending on the constructor, a URL and
 * credentials. It may then set an OTP or the terms flag before calling send. send puts its headers
 * on the shared HttpClient instance just before posting. After a reply is parsed, the URL and
 * grant type are saved to AppPreferences under "url" and "grant_type", and the other requests here
 * read "url" from there.
 */
package com.calrenor.sdk.apis.authentication;

import android.content.Context;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.CryptoHelper;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * This api call is used for login authentication.
 */
public class LoginAuthentication extends Request {

    /**
     * Base address; send appends "/authenticate" to it, and a reply that parses stores it as the
     * "url" preference.
     */
    private String url;
    private String username;
    private String password;
    private String grantType;
    private String otp;
    /**
     * Sent as an "x-terms-agreed: true" header only when true; false sends no header at all.
     */
    private boolean isTermsAgreed;

    /**
     * Passes an empty string to the Request constructor, while the other two constructors rely on
     * the implicit no-argument one.
     */
    public LoginAuthentication(Context context, String url, String username,
                               String password, String grantType) {
        super("");
        this.activity = context;
        this.url = url;
        this.username = username;
        this.password = password;
        this.grantType = grantType;
    }

    /**
     * Leaves username and password null, so it fits grant types that need no credentials, or
     * callers that set them through the setters before send.
     */
    public LoginAuthentication(Context context, String url, String grantType) {
        this.activity = context;
        this.url = url;
        this.grantType = grantType;
    }

    /**
     * Takes the base URL from the "url" preference, which send stores after a reply. With nothing
     * stored the default is "", so the request goes to "/authenticate" with no host.
     */
    public LoginAuthentication(Context context, String grantType) {
        this.activity = context;
        this.grantType = grantType;
        this.url = AppPreferences.getStringSetting("url", "");
    }

    public String getGrantType() {
        return grantType;
    }

    public String getOtp() {
        return otp;
    }

    public String getPassword() {
        return password;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public Response parseResponse(Response response) {
        // Parses the JSON body, then copies the status code, the status message and the full
        // header map from the raw response. The "x-otp" and "x-mobile-number" reply headers become
        // the OTP access token and the mobile number on the result.
        AuthenticationResponse authenticationResponse = new Gson().fromJson(response.getJsonResponse(),
                AuthenticationResponse.class);
        authenticationResponse.setStatusCode(response.getStatusCode());
        authenticationResponse.setStatusMessage(response.getStatusMessage());
        authenticationResponse.setOtpAccessToken(response.getResponseHeaders().get("x-otp"));
        authenticationResponse.setMobileNumber(response.getResponseHeaders().get("x-mobile-number"));
        authenticationResponse.setResponseHeaders(response.getResponseHeaders());
        return authenticationResponse;
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            String apiURL = getUrl() + "/authenticate";

            // Add the Data of Post Fields
            String urlParameters = URLEncoder.encode("grant_type", "UTF-8") + "="
                    + URLEncoder.encode(grantType, "UTF-8");
            // client_id and client_secret are produced on every call by decrypting embedded
            // constants through CryptoHelper; they are never stored in fields.
            urlParameters += "&" + URLEncoder.encode("client_id", "UTF-8") + "="
                    + URLEncoder.encode(CryptoHelper.getInstance().decrypt("5nXtJbtMxoEnLvH6cxblyRo3t8gFGCIXRA=="), "UTF-8");
            urlParameters += "&" + URLEncoder.encode("client_secret", "UTF-8") + "="
                    + URLEncoder.encode(CryptoHelper.getInstance().decrypt("8n/3GLJs7fIIWbc3z13sYjZKV4nIkVnEbXeKgPavitEI6OXX+kqXAHA0V0Cf1VhhJDNu7Gzq"), "UTF-8");

            // "password" and "active_directory" add username, password and an empty scope.
            // "refresh_token" adds the stored refresh token. "client_credentials" rebuilds the
            // same three leading fields. Any other grant type sends only grant_type, client_id and
            // client_secret. For example, grant "password" with user "a b" yields
            // "grant_type=password&client_id=…&client_secret=…&username=a+b&password=…&scope=",
            // because URLEncoder turns a space into "+".
            switch (grantType) {
                case "password":
                case "active_directory":
                    urlParameters += "&" + URLEncoder.encode("username", "UTF-8") + "="
                            + URLEncoder.encode(username, "UTF-8");
                    urlParameters += "&" + URLEncoder.encode("password", "UTF-8") + "="
                            + URLEncoder.encode(password, "UTF-8");
                    urlParameters += "&" + URLEncoder.encode("scope", "UTF-8") + "="
                            + URLEncoder.encode("", "UTF-8");
                    break;

                // The refresh token is read decrypted from preferences on each send and defaults
                // to "" when none is stored.
                case "refresh_token":
                    urlParameters += "&" + URLEncoder.encode("refresh_token", "UTF-8") + "="
                            + URLEncoder.encode(AppPreferences.getDecryptedString("refresh_token", ""), "UTF-8");
                    break;
                case "client_credentials":
                    urlParameters = URLEncoder.encode("grant_type", "UTF-8") + "="
                            + URLEncoder.encode(grantType, "UTF-8");
                    urlParameters += "&" + URLEncoder.encode("client_id", "UTF-8") + "="
                            + URLEncoder.encode(CryptoHelper.getInstance().decrypt("5nXtJbtMxoEnLvH6cxblyRo3t8gFGCIXRA=="), "UTF-8");
                    urlParameters += "&" + URLEncoder.encode("client_secret", "UTF-8") + "="
                            + URLEncoder.encode(CryptoHelper.getInstance().decrypt("8n/3GLJs7fIIWbc3z13sYjZKV4nIkVnEbXeKgPavitEI6OXX+kqXAHA0V0Cf1VhhJDNu7Gzq"), "UTF-8");
                    break;
            }

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));

            //OTP parameter
            if (otp != null)
                headers.put("x-otp", otp.replace("-", ""));

            // Only sent when true, as the string "true".
            if (isTermsAgreed)
                headers.put("x-terms-agreed", String.valueOf(isTermsAgreed));

            // The headers live on the singleton HttpClient, and the other requests replace them
            // with their own, so setting them must come right before this post.
            HttpClient.getInstance().setHeaders(headers);
            // The third argument is true only when the grant type equals "refresh_token", ignoring
            // case.
            response = parseResponse(HttpClient.getInstance().post(apiURL, urlParameters, grantType.equalsIgnoreCase("refresh_token")));
            // Runs only if post and parse threw nothing, so the URL and grant type are saved
            // whatever the status code was.
            AppPreferences.saveString("url", getUrl());
            AppPreferences.saveString("grant_type", grantType);
        } catch (SocketTimeoutException ste) {
            // A timeout is an IOException too, and both catches give the same result: an empty
            // AuthenticationResponse with status 505.
            response = new AuthenticationResponse();
            response.setStatusCode(505);
        } catch (IOException ex) {
            response = new AuthenticationResponse();
            response.setStatusCode(505);
        } catch (Exception ex) {
            // Any other exception, such as a failed encoding or parse, leaves response null, and
            // send returns null.
            ex.printStackTrace();
        }
        return response;
    }

    /**
     * Stored as given; send strips dashes only when building the header, so "123-456" goes out as
     * "123456".
     */
    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setPassword(String psw) {
        this.password = psw;
    }

    public void setTermsAgreed(boolean termsAgreed) {
        isTermsAgreed = termsAgreed;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
