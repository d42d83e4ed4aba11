/*
 * Refreshes the cursor it was given each time an observable it is registered with reports a
 * change; the resolver is only stored, not read.
 */
package com.gardenor.movieplayer;

import android.database.Cursor;
import android.database.DataSetObserver;

// Requeries the cursor whenever the observed data set changes
class CursorObserver extends DataSetObserver {
    final FavoritesResolver resolver;
    private Cursor  mCursor;
    
    CursorObserver (FavoritesResolver resolver, Cursor cursor) {
        
        this.resolver = resolver;
        
        mCursor = cursor;
    }   

    @Override
    public void onChanged () {
        mCursor.requery();
    }
}
