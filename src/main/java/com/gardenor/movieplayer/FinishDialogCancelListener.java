/*
 * Cancel listener for a progress dialog that clears the playback's references to the dialog and
 * its cancel listener, then calls finish on the playback.
 */
package com.gardenor.movieplayer;

import android.content.DialogInterface;

class FinishDialogCancelListener implements DialogInterface.OnCancelListener {
	final CWMoviePlayerPlayback playback;

	FinishDialogCancelListener(CWMoviePlayerPlayback movie) {
		this.playback = movie;
	}

	public void onCancel(DialogInterface dialog) {
		this.playback.progressCancelListener = null;
		this.playback.progressDialog = null;
		this.playback.finish();
	}
}
