/*
 * Focus-change callback for playback that keeps a reference to its CWMoviePlayerPlayback; no focus
 * change alters playback here.
 */
package com.gardenor.movieplayer;

import android.media.AudioManager;
import android.util.Log;

class PlaybackAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final CWMoviePlayerPlayback playback;

    PlaybackAudioFocusListener(final CWMoviePlayerPlayback playback) {
        this.playback = playback;
    }

    /**
     * Loss, transient loss, can-duck loss and gain are ignored. Any other code
     * is only logged.
     */
    public void onAudioFocusChange(final int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_GAIN:
                break;
            default:
                // The try covers only the error log. If logging itself throws, a warning with the
                // exception and a stack trace is written instead, so nothing escapes to the audio
                // framework's callback.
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
