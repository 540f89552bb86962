package com.LorlaRel.VideoEditor;

import android.graphics.Bitmap;

/**
 * A file or folder found by VideoFolder.createGridItems; folders carry no bitmap.
 */
public class GridViewItem {
    String path;
    boolean isDirectory;
    Bitmap bitmap;

    public GridViewItem(String path, boolean isDirectory, Bitmap bitmap) {
        this.path = path;
        this.isDirectory = isDirectory;
        this.bitmap = bitmap;
    }
}
