package com.calrenor.models;

/**
 * One package folder filter: its title, the number of packages in it and its icon.
 */
public class DocumentStatus {

    private final String title;
    private final int count;
    private final int icon;

    public DocumentStatus(String title, int count, int icon) {
        this.title = title;
        this.count = count;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public int getIcon() {
        return icon;
    }
}
