package com.calrenor.sdk.apis.v3.documents;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;

import java.util.HashMap;

/**
 * Used to change document order
 */
public class ChangeDocumentOrder extends Request {

    /**
     * String: Document ID
     */
    private String documentID;
    /**
     * boolean: This specifies whether the document is certify document or not
     */
    private boolean isCertifyDocument;
    /**
     * int: This specifies the current order id of the document
     */
    private int orderID;

    /**
     * Constructor to initialize values
     *
     * @param packageID:           PackageID
     * @param documentID:          DocumentID
     * @param orderID:             orderID: This specifies the current order id of the document
     */
    public ChangeDocumentOrder(String packageID, String documentID, int orderID) {
        // documentID goes into the URL path, and orderID becomes the "order" property of the body.
        super(packageID);
        this.documentID = documentID;
        this.isCertifyDocument = isCertifyDocument;
        this.orderID = orderID;
    }

    /**
     * A null or empty body yields a plain Response that holds only the status code and message.
     */
    @Override
    public Response parseResponse(Response response) {
        Response apiResponse = new Response();
        if (response.getJsonResponse() != null) {
            if (response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
                Gson gson = new Gson();
                apiResponse = gson.fromJson(response.getJsonResponse(), Response.class);
            }
        }
        apiResponse.setStatusCode(response.getStatusCode());
        apiResponse.setStatusMessage(response.getStatusMessage());
        return apiResponse;
    }

    @Override
    public Response send() {
        Response response = null;
        try {

            // For package "12" and document "34" this gives
            // .../v3/packages/12/documents/34/reorder.
            String requestUrl = AppPreferences.getStringSetting("url", "") + "/v3/packages/" + packageID + "/documents/" + documentID + "/reorder";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            HttpClient.getInstance().setHeaders(headers);

            JsonObject jsonObject = new JsonObject();
            // orderID is sent as a JSON number, for example {"order":2}, not as a string.
            jsonObject.addProperty("order", orderID);

            // Sent as a PUT. Any exception is printed and null is returned.
            response = parseResponse(HttpClient.getInstance().put(requestUrl, jsonObject.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}
