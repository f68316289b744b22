/*
 * Downloads the rendered page image behind a draw field and saves it as a temporary image keyed by
 * the field's package index. send builds a size-specific image URL from the field's document ID
 * and page number. It adds x-password and x-otp headers from static PendingViewer values when they
 * are set, then passes the returned stream to BitmapUtils.saveTempImage. parseResponse is not on
 * this path and returns null.
 */
package com.calrenor.sdk.apis.v3.documents;

import android.content.Context;

import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.responses.DocumentImageResponse;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;

import java.util.HashMap;

/**
 * Used to fetch images for the draw fields
 */
public class DocumentImage extends Request {

    private GetDocumentFieldsResponse.FieldResponse fieldResponse;

    private int width, height;

    private Context context;

    public DocumentImage(Context context, String packageID, GetDocumentFieldsResponse.FieldResponse fieldResponse, int width) {
        super(packageID);
        this.fieldResponse = fieldResponse;
        this.width = width;
        // Only the width comes from the caller; the height is always 100.
        this.height = 100;
        this.context = context;
    }

    @Override
    public Response parseResponse(Response response) {
        return null;
    }

    @Override
    public Response send() {
        DocumentImageResponse response = null;
        try {

            // With width 300, document "D7" and page 2 this gives
            // <url>/v3/packages/P1/documents/D7/images/2/300x100.
            String requestUrl = AppPreferences.getStringSetting("url", "") + "/v3/packages/" + packageID
                    + "/documents/" + fieldResponse.getDocumentID()
                    + "/images/" + fieldResponse.getPageNo()
                    + "/" + width + "x" + height;

            // Only authorization and language headers are set here, with no JSON Content-Type or
            // Accept headers.
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));

            /**
             * Add password if present
             */
            String password = PendingViewer.packageIdArg;
            // The x-password header is added only when PendingViewer.packageIdArg is non-null.
            if (password != null)
                headers.put("x-password", password);

            /**
             * Add OTP if present
             */
            String otp = PendingViewer.packageStatusArg;
            // The x-otp header is added only when PendingViewer.packageStatusArg is non-null.
            if (otp != null)
                headers.put("x-otp", otp);

            HttpClient.getInstance().setHeaders(headers);

            response = HttpClient.getInstance().getDocumentImage(requestUrl);
            // If the download returns null, getInputStream throws and send returns null. If saving
            // fails instead, response was already assigned and is still returned.
            BitmapUtils.saveTempImage(response.getInputStream(), fieldResponse.getPackageIndex(), context);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}
