package com.calrenor.models;

/**
 * One signature appearance row: its title, whether it is the selected one, whether it can be
 * edited and whether its settings are faulty.
 */
public class AppearanceItem {

    private final String title;
    private final boolean selected;
    private final boolean editable;
    private final boolean faulty;

    public AppearanceItem(String title, boolean selected, boolean editable, boolean faulty) {
        this.title = title;
        this.selected = selected;
        this.editable = editable;
        this.faulty = faulty;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isFaulty() {
        return faulty;
    }
}
