/*
 * Dialog listener that, on the positive button, removes the favorite from the database and its row
 * from the in-memory list, then refreshes the adapter.
 */
package com.gardenor.movieplayer;

import android.content.DialogInterface;

/**
 * Answers the favorites tab's remove dialog for pendingDeleteId at selectedPosition.
 */
class DeleteClickListener implements DialogInterface.OnClickListener
{
    final CWMoviePlayerFileBrowserFavorites browser;

    DeleteClickListener(CWMoviePlayerFileBrowserFavorites favorites)
    {
        this.browser = favorites;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Every answer resets pendingDeleteId.
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            this.browser.tabHost.favoriteManager.removeById(this.browser.pendingDeleteId);
            // selectedPosition must still point at the row of pendingDeleteId, or the list and the
            // database fall out of step until the list is rebuilt.
            this.browser.favoriteList.remove(this.browser.selectedPosition);
            this.browser.adapter.notifyDataSetChanged();
            dialog.dismiss();
        }
        else if (which == DialogInterface.BUTTON_NEGATIVE)
        {
            dialog.cancel();
        }
        this.browser.pendingDeleteId = -1L;
    }
}
