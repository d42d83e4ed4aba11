/*
 * Receives audio focus change callbacks and ignores the four standard loss and gain codes. Any
 * other code is logged as an error.
 */
package com.gardenor.movieplayer;

import android.app.Activity;
import android.media.AudioManager;
import android.util.Log;

class AudioFocusLogListener
    implements AudioManager.OnAudioFocusChangeListener
{

    final Activity listText;

    AudioFocusLogListener(Activity activity)
    {
        listText = activity;
    }

    @Override
    public void onAudioFocusChange(int focusChange)
    {
        // All four are accepted without any action.
        switch(focusChange)
        {
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        case AudioManager.AUDIOFOCUS_LOSS:
        case AudioManager.AUDIOFOCUS_GAIN:
            break;
        default:
            // Log.e is wrapped so that an exception thrown while logging is reported through Log.w
            // and a stack trace. The exception never leaves the callback.
            try
            {
                Log.e("CWMoviePlayerFileBrowserListText", "Unknown audio focus change code");
            }
            catch(Exception exception)
            {
                Log.w("CWMoviePlayerFileBrowserListText", ">>onAudioFocusChange>>Exception ex=" + exception);
                exception.printStackTrace();
            }
            break;
        }
    }
}
