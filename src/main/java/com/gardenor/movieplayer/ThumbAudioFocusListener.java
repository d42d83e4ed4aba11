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
		// AudioManager loss codes -3, -2, -1 and gain 1 are ignored. Anything else is only logged;
		// the catch wraps just that log call.
		switch(focusChange)
		{
		case -3:
		case -2:
		case -1:
		case 1:
			break;
		default:
			try
			{
				Log.e("CWMoviePlayerFileBrowserListThumb", "Unknown audio focus change code");
			}
			catch(Exception exception)
			{
				Log.w("CWMoviePlayerFileBrowserListThumb", ">>onAudioFocusChange>>Exception ex=" + exception);
				exception.printStackTrace();
			}
			break;
		}
	}
}
