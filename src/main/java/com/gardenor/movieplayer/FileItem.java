/*
 * Plain holder for one file's id, path, date added and thumbnail bitmap, with no behavior.
 */
package com.gardenor.movieplayer;

import android.graphics.Bitmap;

class FileItem {
    int        id;
    String     path;
    long       dateAdded;
    Bitmap     thumbnail;
}
