/*
 * Audio focus listener bound to a CWSettings instance; its only effect is logging, at error level
 * for unrecognised focus codes and at warning level if that logging throws.
 */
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
		// Loss and gain codes are accepted without action. Any other code is only logged.
		switch(focusChange)
		{
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
		case AudioManager.AUDIOFOCUS_LOSS:
		case AudioManager.AUDIOFOCUS_GAIN:
			break;
		default:
			// Only the log call sits inside the try, so a failure while logging is reported as a
			// warning with a stack trace and does not escape the callback.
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
