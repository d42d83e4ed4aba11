/*
 * Dialog key listener that logs each call and returns true, so every key, back included, is
 * consumed before the dialog can act on it.
 */
package com.gardenor.movieplayer;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

class TextKeyBlocker
    implements DialogInterface.OnKeyListener
{
    final Activity textBrowser;

    TextKeyBlocker(Activity browser)
    {
        this.textBrowser = browser;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        Log.i("CWMoviePlayerFileBrowserListText", "onKey():Called");
        return true;
    }
}
