/*
 * A mutable list row: display name, thumbnail, selection and adjust flags, child rows and lookup
 * key.
 */
package com.fenrario.pic.image.edit.page.filter.single;

import android.graphics.Bitmap;

import java.util.List;

public class FilterItem {
    public String name;
    public Bitmap thumbnail;
    public boolean selected;
    public boolean adjustable;
    public List<FilterItem> children;
    public String key;
}
