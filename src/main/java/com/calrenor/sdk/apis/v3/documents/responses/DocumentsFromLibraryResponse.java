package com.calrenor.sdk.apis.v3.documents.responses;

import com.calrenor.sdk.apis.Response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of the document library, sent as a JSON array. The total count comes from the
 * x-total-records response header.
 */
public class DocumentsFromLibraryResponse extends Response {
    private ArrayList<LibraryDocuments> documentsList;

    private String totalRecords;

    public ArrayList<LibraryDocuments> getDocumentsList() {
        return documentsList;
    }

    public void setDocumentsList(ArrayList<LibraryDocuments> documentsList) {
        this.documentsList = documentsList;
    }

    public String getTotalRecords() {
        return totalRecords;
    }

    public void setTotalRecords(String totalRecords) {
        this.totalRecords = totalRecords;
    }

    /**
     * One library document and the template applied with it, if any.
     */
    public static class LibraryDocuments implements Serializable {
        private String library_id;
        private String document_name;
        private String template_name;

        public String getLibrary_id() {
            return library_id;
        }

        public String getDocument_name() {
            return document_name;
        }

        public String getTemplate_name() {
            return template_name;
        }
    }
}
