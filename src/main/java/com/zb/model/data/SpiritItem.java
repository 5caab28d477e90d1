package com.zb.model.data;

/**
 * One spirit in the spirit list: its id and the asset path of its icon.
 */
public class SpiritItem {
    private final int id;
    private final String iconPath;

    public SpiritItem(int id, String iconPath) {
        this.id = id;
        this.iconPath = iconPath;
    }

    public int getId() {
        return id;
    }

    /**
     * The icon's path inside the assets, e.g. "spirit/1/icon.png".
     */
    public String getIconPath() {
        return iconPath;
    }
}
