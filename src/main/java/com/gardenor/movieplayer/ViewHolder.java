/*
 * Caches one list row's title and icon views for FileBrowserAdapter. toString returns the title
 * text and throws if titleView is unset.
 */
package com.gardenor.movieplayer;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    
    TextView              titleView;
    
    ImageView             iconView;
    
    final FileBrowserAdapter adapter;
    
    ViewHolder(FileBrowserAdapter adapter) {
        
        this.adapter = adapter;
    }
    
    @Override
    public String toString() {
        return titleView.getText().toString();
    }
}
