package com.calrenor.common.model;

/**
 * One permission switch of a recipient: its title and whether it is on.
 */
public class Permission {

    private String title;
    private boolean checked;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
