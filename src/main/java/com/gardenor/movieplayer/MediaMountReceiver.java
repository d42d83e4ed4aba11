/*
 * Broadcast receiver bound to one playback activity; it maps media scanner and storage actions
 * onto the two updatePlayback flags or onto checkStorageState.
 */
package com.gardenor.movieplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MediaMountReceiver extends BroadcastReceiver {
	final CWMoviePlayerPlayback playback;

	MediaMountReceiver(CWMoviePlayerPlayback movie) {
		playback = movie;
	}

	/**
	 * Scanner start shows the progress dialog, scanner end looks up a video again, unmount or eject
	 * ends the playback, and mount checks the storage.
	 */
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
			playback.updatePlayback(false, true);
		} else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
			playback.updatePlayback(false, false);
		} else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action) || Intent.ACTION_MEDIA_EJECT.equals(action)) {
			playback.updatePlayback(true, false);
		} else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
			playback.checkStorageState();
		}
	}
}
