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
        // which -1 is BUTTON_POSITIVE and -2 is BUTTON_NEGATIVE. Every answer resets
        // pendingDeleteId.
        if (which == -1)
        {
            this.browser.tabHost.favoriteManager.removeById(this.browser.pendingDeleteId);
            this.browser.favoriteList.remove(this.browser.selectedPosition);
            this.browser.adapter.notifyDataSetChanged();
            dialog.dismiss();
        }
        else if (which == -2)
        {
            dialog.cancel();
        }
        this.browser.pendingDeleteId = -1L;
    }
}
