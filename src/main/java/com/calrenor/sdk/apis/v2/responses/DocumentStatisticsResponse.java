/*
 * Carries one package count for each of nine folders, which Gson reads from the JSON body into
 * fields named after its keys. The fields are int, so a folder missing from the body reads as 0
 * rather than null, and a zero count cannot be told apart from an absent key. The setters let code
 * change a count without another call; nothing here keeps the counts consistent with one another.
 */
package com.calrenor.sdk.apis.v2.responses;

import com.calrenor.sdk.apis.Response;

import java.io.Serializable;

/**
 * Number of the user's packages in each folder.
 */
public class DocumentStatisticsResponse extends Response implements Serializable {
    /**
     * Field names are the JSON keys; renaming one leaves its count at 0.
     */
    private int draft;
    private int pending;
    private int signed;
    private int completed;
    private int declined;
    private int shared;
    private int approved;
    private int archived;
    private int updated;

    public int getDraft() {
        return draft;
    }

    public void setDraft(int draft) {
        this.draft = draft;
    }

    public int getPending() {
        return pending;
    }

    public void setPending(int pending) {
        this.pending = pending;
    }

    public int getSigned() {
        return signed;
    }

    public void setSigned(int signed) {
        this.signed = signed;
    }

    public int getCompleted() {
        return completed;
    }

    public void setCompleted(int completed) {
        this.completed = completed;
    }

    public int getDeclined() {
        return declined;
    }

    public void setDeclined(int declined) {
        this.declined = declined;
    }

    public int getShared() {
        return shared;
    }

    public void setShared(int shared) {
        this.shared = shared;
    }

    public int getApproved() {
        return approved;
    }

    public void setApproved(int approved) {
        this.approved = approved;
    }

    public int getArchived() {
        return archived;
    }

    public void setArchived(int archived) {
        this.archived = archived;
    }

    public int getUpdated() {
        return updated;
    }

    public void setUpdated(int updated) {
        this.updated = updated;
    }
}
