/*
 * Calls reload on its MediaPlaylist whenever the observed cursor reports a change, so the current
 * item stays selected.
 */
package com.gardenor.movieplayer;

import android.database.DataSetObserver;

class PlaylistDataSetObserver extends DataSetObserver
{
    final MediaPlaylist playlist;

    PlaylistDataSetObserver(MediaPlaylist owner)
    {
        this.playlist = owner;
    }

    @Override
    public void onChanged()
    {
        this.playlist.reload();
    }
}
