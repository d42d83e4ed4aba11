/*
 * Receiver for media button intents. It reads the key event and logs play/pause (the headset hook
 * counts as play/pause), stop, next and previous. It then aborts the broadcast so receivers of
 * lower priority don't get it.
 */
package com.gardenor.movieplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

class MediaButtonReceiver extends BroadcastReceiver {
	final CWMoviePlayerPlayback playback;

	MediaButtonReceiver(CWMoviePlayerPlayback movie) {
		playback = movie;
	}

	public void onReceive(Context context, Intent intent) {
		// Intents with any other action pass through untouched and are not aborted.
		if ("android.intent.action.MEDIA_BUTTON".equals(intent.getAction())) {
			KeyEvent keyEvent = intent
					.getParcelableExtra("android.intent.extra.KEY_EVENT");
			// Keys are only logged here and no playback action is taken.
			switch (keyEvent.getKeyCode()) {
			default:
				break;
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				Log.i("Playback", "onReceive(): KEYCODE_MEDIA_PLAY_PAUSE");
				break;
			case KeyEvent.KEYCODE_MEDIA_STOP:
				Log.i("Playback", "onReceive(): KEYCODE_MEDIA_STOP");
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				Log.i("Playback", "onReceive(): KEYCODE_MEDIA_NEXT");
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				Log.i("Playback", "onReceive(): KEYCODE_MEDIA_PREVIOUS");
				break;
			}
			// The broadcast is aborted for every media button key, whether it was logged or not.
			abortBroadcast();
		}
	}
}
