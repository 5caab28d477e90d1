package com.zb.model.data;

import android.graphics.Bitmap;

/**
 * One colour filter in the filter list: the asset path of its lookup table and a thumbnail of a
 * sample picture with the filter applied.
 */
public class SpiritModel {
    private final String filterPath;
    private final Bitmap thumbnail;

    public SpiritModel(String filterPath, Bitmap thumbnail) {
        this.filterPath = filterPath;
        this.thumbnail = thumbnail;
    }

    /**
     * The lookup PNG's path inside the assets, or "" for no filter.
     */
    public String getFilterPath() {
        return filterPath;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    /**
     * Recycles the thumbnail; the model must not be shown afterwards.
     */
    public void release() {
        if (thumbnail != null && !thumbnail.isRecycled()) {
            thumbnail.recycle();
        }
    }
}
