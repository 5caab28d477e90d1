package com.zb.spiritface.file;

/**
 * A picture on the device, by its file path.
 */
public class FileItem {
    private final String path;

    public FileItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
