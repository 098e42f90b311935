package com.renvedor.hiband_v3.model;

/**
 * One cell of the share grid: the platform's name and its drawable id.
 */
public class ShareInfo {

    private String name;
    private int iconId;

    public ShareInfo() {
    }

    public ShareInfo(String name, int iconId) {
        this.name = name;
        this.iconId = iconId;
    }

    public String getName() {
        return name;
    }

    public int getIconId() {
        return iconId;
    }
}
