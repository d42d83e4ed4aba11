/*
 * Dialog key listener for the thumbnail browser that logs each call and returns true, consuming
 * every key, back included, before the dialog can act on it.
 */
package com.gardenor.movieplayer;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

class ThumbKeyBlocker
    implements DialogInterface.OnKeyListener
{
    final CWMoviePlayerFileBrowserListThumb thumbBrowser;

    ThumbKeyBlocker(CWMoviePlayerFileBrowserListThumb browser)
    {
        this.thumbBrowser = browser;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        Log.i("CWMoviePlayerFileBrowserListThumb", "onKey():Called");
        return true;
    }
}
