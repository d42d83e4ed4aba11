/*
 * Cancel listener for the playback view's DRM dialog; any cancel of the dialog empties both the
 * view's dialog slot and its pending action.
 */
package com.gardenor.movieplayer;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
	final CWMoviePlayerPlaybackView playbackView;

	CancelListener(final CWMoviePlayerPlaybackView view) {
		playbackView = view;
	}

	/**
	 * A cancelled DRM question is forgotten, so it is not raised again.
	 */
	public void onCancel(DialogInterface dialog) {
		playbackView.drmDialog = null;
		playbackView.pendingDrmAction = null;
	}
}
