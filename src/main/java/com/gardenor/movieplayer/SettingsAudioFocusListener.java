package com.gardenor.movieplayer;

import android.media.AudioManager;
import android.util.Log;

class SettingsAudioFocusListener implements AudioManager.OnAudioFocusChangeListener
{
	final CWSettings settings;
	
	SettingsAudioFocusListener(CWSettings settings)
	{
		super();
		this.settings = settings;
	}
	
	@Override
	public void onAudioFocusChange(int focusChange)
	{
		// Loss codes -3, -2, -1 and gain 1 are accepted without action. Any other code is only
		// logged.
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
				Log.e("CWSettings", "Unknown audio focus change code");
			}
			catch(Exception exception)
			{
				Log.w("CWSettings", ">>onAudioFocusChange>>Exception ex=" + exception);
				exception.printStackTrace();
			}
			break;
		}
	}
}
