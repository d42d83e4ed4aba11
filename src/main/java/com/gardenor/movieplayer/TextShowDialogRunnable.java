/*
 * Runnable that opens a new DetailInfoPopup for mediaId with the stored context, so the popup can
 * be shown from a posted task.
 */
package com.gardenor.movieplayer;

import android.content.Context;

class TextShowDialogRunnable implements Runnable
{
    final Context context;
    final long mediaId;
    final CWMoviePlayerFileBrowserListText textBrowser;

    TextShowDialogRunnable(CWMoviePlayerFileBrowserListText browser, Context ctx, long id)
    {
        this.textBrowser = browser;
        this.context = ctx;
        this.mediaId = id;
    }

    @Override
    public void run()
    {
        new DetailInfoPopup(this.context, this.mediaId, null).show();
    }
}
