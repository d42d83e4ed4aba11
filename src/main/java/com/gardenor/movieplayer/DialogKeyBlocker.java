/*
 * Key listener for a dialog that returns true for every key event. This marks each event as
 * consumed, so the dialog's own key handling, including Back, never runs.
 */
package com.gardenor.movieplayer;

import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.view.KeyEvent;

class DialogKeyBlocker implements OnKeyListener {

    final CWMoviePlayerPlaybackView playbackView;

    DialogKeyBlocker(final CWMoviePlayerPlaybackView view) {
        playbackView = view;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return true;
    }
}
