package com.calrenor.models;

/**
 * One entry of the navigation drawer: its title, icon and badge count.
 */
public class DrawerItem {

    private String title;
    private int icon;
    private int count;

    public DrawerItem(String title, int icon, int count) {
        this.title = title;
        this.icon = icon;
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public int getCount() {
        return count;
    }

    public void setBadgeCount(int count) {
        this.count = count;
    }
}
