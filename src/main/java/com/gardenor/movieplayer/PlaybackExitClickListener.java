/*
 * Dialog button listener that dismisses the progress dialog, clears the playback's references to
 * the dialog and its button listener, then calls finish on the playback.
 */
package com.gardenor.movieplayer;

import android.content.DialogInterface;

class PlaybackExitClickListener implements DialogInterface.OnClickListener {
	final CWMoviePlayerPlayback playback;

	PlaybackExitClickListener(CWMoviePlayerPlayback movie) {
		playback = movie;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		playback.progressButtonListener = null;
		playback.progressDialog = null;
		playback.finish();
	}
}
