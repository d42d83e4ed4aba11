package com.gardenor.movieplayer;

import android.media.AudioManager;
import android.util.Log;

class PlaybackAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final CWMoviePlayerPlayback playback;

    PlaybackAudioFocusListener(final CWMoviePlayerPlayback playback) {
        this.playback = playback;
    }

    /**
     * Loss (-1), transient loss (-2), can-duck loss (-3) and gain (1) are ignored. Any other code
     * is only logged.
     */
    public void onAudioFocusChange(final int focusChange) {
        switch (focusChange) {
            case -3:
            case -2:
            case -1:
            case 1:
                break;
            default:
                try {
                    Log.e("Playback", "Unknown audio focus change code");
                } catch (Exception e) {
                    Log.w("Playback", ">>onAudioFocusChange>>Exception ex=" + e);
                    e.printStackTrace();
                }
                break;
        }
    }
}
