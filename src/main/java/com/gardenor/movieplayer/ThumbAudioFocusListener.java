/*
 * Audio focus callback tied to a CWMoviePlayerFileBrowserListThumb: recognised loss and gain codes
 * fall through to a break, and unrecognised codes are logged at error level under the browser's
 * tag.
 */
package com.gardenor.movieplayer;

import android.media.AudioManager;
import android.util.Log;

class ThumbAudioFocusListener implements AudioManager.OnAudioFocusChangeListener
{
	final CWMoviePlayerFileBrowserListThumb owner;
	
	ThumbAudioFocusListener(CWMoviePlayerFileBrowserListThumb browser)
	{
		super();
		owner = browser;
	}
	
	@Override
	public void onAudioFocusChange(int focusChange)
	{
		// Focus loss and gain are ignored. Anything else is only logged;
		// the catch wraps just that log call.
		switch(focusChange)
		{
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
		case AudioManager.AUDIOFOCUS_LOSS:
		case AudioManager.AUDIOFOCUS_GAIN:
			break;
		default:
			try
			{
				Log.e("CWMoviePlayerFileBrowserListThumb", "Unknown audio focus change code");
			}
			catch(Exception exception)
			{
				// The warning includes the exception's text, and printStackTrace writes the trace
				// to standard error.
				Log.w("CWMoviePlayerFileBrowserListThumb", ">>onAudioFocusChange>>Exception ex=" + exception);
				exception.printStackTrace();
			}
			break;
		}
	}
}
