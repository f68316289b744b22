package com.calrenor.sdk.apis.v3.documents;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.common.progress.ProgressListener;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Used to upload a document file into a package. The body is the file's raw bytes and the file
 * name travels URL-encoded in the x-file-name header.
 */
public class UploadDocument extends Request {

    private String fileName;

    /**
     * A file URI: the upload reads the file at its path.
     */
    private Uri uri;

    private Context context;

    private ProgressListener fileProgressListener;

    public UploadDocument(String packageID, String fileName, Uri uri, Context context) {
        super(packageID);
        this.fileName = fileName;
        this.uri = uri;
        this.context = context;
    }

    public void setFileProgressListener(ProgressListener fileProgressListener) {
        this.fileProgressListener = fileProgressListener;
    }

    @Override
    public Response parseResponse(Response response) {
        Response apiResponse = new Response();
        if (response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
            apiResponse = new Gson().fromJson(response.getJsonResponse(), Response.class);
        }
        apiResponse.setStatusCode(response.getStatusCode());
        apiResponse.setStatusMessage(response.getStatusMessage());
        return apiResponse;
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            String requestUrl = AppPreferences.getStringSetting("url", "") + "/v3/packages/" + packageID + "/documents";
            String accessToken = AppPreferences.getDecryptedString("access_token", "");
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/octet-stream");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + accessToken);
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            headers.put("x-file-name", URLEncoder.encode(fileName, "UTF-8"));
            HttpClient.getInstance().setHeaders(headers);

            // uploadFile returns null when the transfer fails; parsing it then throws and null is
            // returned.
            response = parseResponse(HttpClient.getInstance().uploadFile(requestUrl, accessToken, uri, context, fileProgressListener));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}
