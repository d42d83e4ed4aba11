/*
 * Audio focus listener for the query browser. Loss and gain codes are accepted silently, and any
 * other code is logged as an error. The Log.e call sits in a catch that logs any exception as a
 * warning with its stack trace.
 */
package com.gardenor.movieplayer;

import android.media.AudioManager;
import android.util.Log;

class QueryBrowserAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
	final CWMoviePlayerQueryBrowser browser;

	QueryBrowserAudioFocusListener(CWMoviePlayerQueryBrowser queryBrowser) {
		this.browser = queryBrowser;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Focus loss and gain take no action. Any other code is only logged.
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			case AudioManager.AUDIOFOCUS_GAIN:
				break;
			default:
				try {
					Log.e("QueryBrowserActivity", "Unknown audio focus change code");
				} catch (Exception e) {
					Log.w("QueryBrowserActivity", ">>onAudioFocusChange>>Exception ex=" + e);
					e.printStackTrace();
				}
		}
	}
}
