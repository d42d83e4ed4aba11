/*
 * Wraps a cursor so that it listens on one of FavoritesResolver's shared observables for as long
 * as it stays open. It also returns to the same row after a requery.
 */
package com.gardenor.movieplayer;

import android.database.Cursor;
import android.database.CursorWrapper;

class ObservedCursorWrapper extends CursorWrapper
{
    private int index;
    private CursorObserver observer;
    final FavoritesResolver owner;

    public ObservedCursorWrapper(FavoritesResolver resolver, Cursor cursor, int observableIndex)
    {
        super(cursor);
        this.owner = resolver;
        this.index = observableIndex;
        this.observer = new CursorObserver(resolver, this);
        // Registration happens in the constructor, so each wrapper must be closed to remove its
        // observer from the shared array.
        FavoritesResolver.dataSetObservables[this.index].registerObserver(this.observer);
    }

    @Override
    public void close()
    {
        // observer is set to null after unregistering, so a second close does not unregister it
        // again.
        if (this.observer != null)
        {
            FavoritesResolver.dataSetObservables[this.index].unregisterObserver(this.observer);
            this.observer = null;
        }
        super.close();
    }

    @Override
    public boolean requery()
    {
        // requery resets the position, so the saved position is restored; a cursor on row 3 moves
        // back to row 3.
        int position = super.getPosition();
        boolean requeried = super.requery();
        super.moveToPosition(position);
        return requeried;
    }
}
