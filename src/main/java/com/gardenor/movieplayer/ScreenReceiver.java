/*
 * Relays screen on and off broadcasts to the playback activity; any other action matches neither
 * check and does nothing.
 */
package com.gardenor.movieplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScreenReceiver extends BroadcastReceiver {
	final CWMoviePlayerPlayback playback;

	ScreenReceiver(CWMoviePlayerPlayback movie) {
		playback = movie;
	}

	/**
	 * Screen off stops the playback; screen on is remembered for the next focus gain.
	 */
	public void onReceive(Context context, Intent intent) {
		// The constant is compared first, so a null action is skipped rather than throwing.
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			playback.stopPlayback();
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			playback.markScreenOn();
		}
	}
}
