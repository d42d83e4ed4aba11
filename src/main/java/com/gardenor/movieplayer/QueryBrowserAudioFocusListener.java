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
		// AUDIOFOCUS_LOSS (-1), LOSS_TRANSIENT (-2), LOSS_TRANSIENT_CAN_DUCK (-3) and GAIN (1)
		// take no action. Any other code is only logged.
		switch (focusChange) {
			case -1:
			case -2:
			case -3:
			case 1:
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
