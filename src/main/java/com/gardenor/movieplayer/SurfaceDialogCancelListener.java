/*
 * Handles a dismissal of the surface view's dialog by the back key or an outside touch.
 */
package com.gardenor.movieplayer;

import android.content.DialogInterface;

class SurfaceDialogCancelListener implements DialogInterface.OnCancelListener {
	final CWMoviePlayerVideoSurfaceView surfaceView;

	SurfaceDialogCancelListener(CWMoviePlayerVideoSurfaceView view) {
		this.surfaceView = view;
	}

	/**
	 * Cancelling the resume question opens the player as its buttons do, so setup does not stay
	 * in progress.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		surfaceView.startOrConfirmPlayback();
		// The fields are cleared only after startOrConfirmPlayback returns, so that call still
		// sees the dialog state as it was.
		surfaceView.dialog = null;
		surfaceView.dialogType = 0;
	}
}
