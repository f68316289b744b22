/*
 * Builds and sends a PUT that saves a document's form field values, turning the text, checkbox,
 * radio, dropdown and listbox entries of a GetDocumentFieldsResponse into one JSON body. send sets
 * the shared HttpClient headers, creates a fresh body, then calls the five add methods in turn,
 * each of which appends one array and may clear isAllFormFieldsEmpty. Which fields are included
 * depends on fieldOrderToSave and packageStatus. The edited flag is read inside send, so
 * setFormFieldEdited must come before send to matter; together with the emptiness flag it decides
 * whether the PUT goes out or a local 200 "saved" reply is returned.
 */
package com.calrenor.sdk.apis.v3.fields;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.calrenor.common.AppPreferences;
import com.calrenor.common.PackageStatus;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;

import java.util.HashMap;

public class FillFormFields extends Request {

    private JsonObject body;
    private GetDocumentFieldsResponse documentFields;
    private PackageStatus packageStatus;
    private String documentID;
    /**
     * Order number whose fields are sent; a field is also sent when its own order is 0 or the
     * package is a draft. The -1 initializer never survives, since the constructor always
     * overwrites it.
     */
    private int fieldOrderToSave = -1;
    private boolean isFormFieldEdited;
    /**
     * Starts true and is only ever set to false, by an add method that meets a non-empty value;
     * nothing resets it, so once one send finds a value, later sends on the same instance never
     * take the skip branch.
     */
    private boolean isAllFormFieldsEmpty = true;
    private boolean isBackPressed;

    /**
     * The url argument only reaches the superclass; send builds its own address from the stored
     * url preference, the inherited packageID and documentID.
     */
    public FillFormFields(String url, String documentID, GetDocumentFieldsResponse documentFields, int fieldOrderToSave, PackageStatus packageStatus, boolean isBackPressed) {
        super(url);

        this.documentID = documentID;
        this.documentFields = documentFields;
        this.fieldOrderToSave = fieldOrderToSave;
        this.packageStatus = packageStatus;
        this.isBackPressed = isBackPressed;
    }

    public void addCheckBoxes(GetDocumentFieldsResponse filledFile) {
        JsonArray cbArray = new JsonArray();
        for (int i = 0; i < filledFile.getCheckBoxes().size(); i++) {
            // Selection rule shared by all five add methods. Example: with fieldOrderToSave 2 in a
            // non-draft package, checkboxes of order 0, 1 and 2 give an array holding orders 0 and
            // 2; in a DRAFT package all three are sent.
            if (fieldOrderToSave == filledFile.getCheckBoxes().get(i).getOrder() || filledFile.getCheckBoxes().get(i).getOrder() == 0 || packageStatus == PackageStatus.DRAFT) {
                JsonObject cb = new JsonObject();
                cb.addProperty("field_name", filledFile.getCheckBoxes().get(i).getFieldName());
                // Gson writes a null value as JSON null, and such a field still counts as empty in
                // the check below.
                cb.addProperty("value", filledFile.getCheckBoxes().get(i).getValue());
                cbArray.add(cb);
                if (filledFile.getCheckBoxes().get(i).getValue() != null && !filledFile.getCheckBoxes().get(i).getValue().isEmpty()) {
                    isAllFormFieldsEmpty = false;
                }
            }
        }
        // body must already exist, which send ensures by creating it first; called on its own
        // before any send, body is null and this throws NullPointerException. The array is added
        // even when nothing matched, so the key is present in every body.
        body.add("checkbox", cbArray);
    }

    public void addDropDowns(GetDocumentFieldsResponse filledFile) {
        JsonArray ddArray = new JsonArray();
        for (int i = 0; i < filledFile.getDropDowns().size(); i++) {
            if (fieldOrderToSave == filledFile.getDropDowns().get(i).getOrder() || filledFile.getDropDowns().get(i).getOrder() == 0 || packageStatus == PackageStatus.DRAFT) {
                JsonObject dd = new JsonObject();
                dd.addProperty("field_name", filledFile.getDropDowns().get(i).getFieldName());
                dd.addProperty("value", filledFile.getDropDowns().get(i).getValue());
                ddArray.add(dd);
                if (filledFile.getDropDowns().get(i).getValue() != null && !filledFile.getDropDowns().get(i).getValue().isEmpty()) {
                    isAllFormFieldsEmpty = false;
                }
            }
        }
        body.add("dropdown", ddArray);
    }

    public void addInputFields(GetDocumentFieldsResponse filledFile) {
        JsonArray textArray = new JsonArray();
        for (int i = 0; i < filledFile.getInputFields().size(); i++) {
            if (fieldOrderToSave == filledFile.getInputFields().get(i).getOrder() || filledFile.getInputFields().get(i).getOrder() == 0 || packageStatus == PackageStatus.DRAFT) {
                JsonObject text = new JsonObject();
                text.addProperty("field_name", filledFile.getInputFields().get(i).getFieldName());
                text.addProperty("value", filledFile.getInputFields().get(i).getValue());
                textArray.add(text);
                if (filledFile.getInputFields().get(i).getValue() != null && !filledFile.getInputFields().get(i).getValue().isEmpty()) {
                    isAllFormFieldsEmpty = false;
                }
            }
        }
        body.add("text", textArray);
    }

    public void addListBoxes(GetDocumentFieldsResponse filledFile) {
        JsonArray lbArray = new JsonArray();
        for (int i = 0; i < filledFile.getListBoxes().size(); i++) {
            if (fieldOrderToSave == filledFile.getListBoxes().get(i).getOrder() || filledFile.getListBoxes().get(i).getOrder() == 0 || packageStatus == PackageStatus.DRAFT) {
                JsonObject lb = new JsonObject();
                lb.addProperty("field_name", filledFile.getListBoxes().get(i).getFieldName());
                lb.addProperty("value", filledFile.getListBoxes().get(i).getValue());
                lbArray.add(lb);
                if (filledFile.getListBoxes().get(i).getValue() != null && !filledFile.getListBoxes().get(i).getValue().isEmpty()) {
                    isAllFormFieldsEmpty = false;
                }
            }
        }
        body.add("listbox", lbArray);
    }

    public void addRadioBoxes(GetDocumentFieldsResponse filledFile) {
        JsonArray rbArray = new JsonArray();
        for (int i = 0; i < filledFile.getRadioBoxes().size(); i++) {
            if (fieldOrderToSave == filledFile.getRadioBoxes().get(i).getOrder() || filledFile.getRadioBoxes().get(i).getOrder() == 0 || packageStatus == PackageStatus.DRAFT) {
                JsonObject rb = new JsonObject();
                rb.addProperty("field_name", filledFile.getRadioBoxes().get(i).getFieldName());
                rb.addProperty("value", filledFile.getRadioBoxes().get(i).getValue());
                // Radio entries also carry their group name, the only field type here with a third
                // property.
                rb.addProperty("radio_group_name", filledFile.getRadioBoxes().get(i).getRadioGroupName());
                rbArray.add(rb);
                if (filledFile.getRadioBoxes().get(i).getValue() != null && !filledFile.getRadioBoxes().get(i).getValue().isEmpty()) {
                    isAllFormFieldsEmpty = false;
                }
            }
        }
        body.add("radio", rbArray);
    }

    @Override
    public Response parseResponse(Response response) {
        // The result starts as an empty Response and is replaced by Gson's parse of the JSON text
        // only when that text is non-null and non-empty; either way the status code and message
        // are then copied from the raw reply, overwriting any parsed values.
        Response responseData = new Response();
        if (response.getJsonResponse() != null && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty())
            responseData = new Gson().fromJson(response.getJsonResponse(), Response.class);

        responseData.setStatusCode(response.getStatusCode());
        responseData.setStatusMessage(response.getStatusMessage());
        return responseData;
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            String url = AppPreferences.getStringSetting("url", "") + "/v3/packages/" + packageID + "/documents/" + documentID + "/fields";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));
            // Headers are set on the shared HttpClient singleton, so this must happen before the
            // put that relies on them.
            HttpClient.getInstance().setHeaders(headers);
            // A new body per send keeps arrays from an earlier call out of this one; auto_save
            // mirrors the isBackPressed flag given to the constructor.
            body = new JsonObject();
            body.addProperty("auto_save", isBackPressed);
            addInputFields(documentFields);
            addCheckBoxes(documentFields);
            addRadioBoxes(documentFields);
            addDropDowns(documentFields);
            addListBoxes(documentFields);
                // The check has to follow all five add methods, because only they can clear
                // isAllFormFieldsEmpty; the synthetic reply carries status 200 and message "saved"
                // but no JSON content.
                if(!isFormFieldEdited && isAllFormFieldsEmpty) {  // nothing edited and every field empty: skip the request
                    response = new Response();
                    response.setStatusCode(200);
                    response.setStatusMessage("saved");
                } else {
                    response = parseResponse(HttpClient.getInstance().put(url, body.toString()));
                }

        } catch (Exception e) {
            // Any exception, including a failed put or a null documentFields, is printed and send
            // returns null, so callers must handle a null Response.
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Read in send: with true, the PUT is sent even when every included field is empty.
     */
    public void setFormFieldEdited(boolean isFormFieldEdited) {
        this.isFormFieldEdited = isFormFieldEdited;
    }
}
