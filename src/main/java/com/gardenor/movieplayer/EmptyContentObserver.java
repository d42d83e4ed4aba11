/*
 * Content observer with no handler whose onChange ignores every change notification.
 */
package com.gardenor.movieplayer;

import android.database.ContentObserver;

class EmptyContentObserver extends ContentObserver {
    @Override
    public void onChange(boolean selfChange) {
    }

    protected EmptyContentObserver() {
        super(null);
    }
}
