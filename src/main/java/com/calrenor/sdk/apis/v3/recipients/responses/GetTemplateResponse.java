package com.calrenor.sdk.apis.v3.recipients.responses;

import com.calrenor.sdk.apis.Response;

import java.util.ArrayList;

/**
 * A page of workflow templates, sent as a JSON array. The total count comes from the
 * x-total-records response header.
 */
public class GetTemplateResponse extends Response {
    private ArrayList<GetWorkflowDetailsResponse.Documents.Template> templatesList;

    private String totalRecords;

    public ArrayList<GetWorkflowDetailsResponse.Documents.Template> getTemplatesList() {
        return templatesList;
    }

    public void setTemplatesList(ArrayList<GetWorkflowDetailsResponse.Documents.Template> templatesList) {
        this.templatesList = templatesList;
    }

    public String getTotalRecords() {
        return totalRecords;
    }

    public void setTotalRecords(String totalRecords) {
        this.totalRecords = totalRecords;
    }
}
