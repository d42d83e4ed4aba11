/*
 * When the surface view's dialog is cancelled, it runs the view's dismiss handling and then resets
 * dialogType to 0.
 */
package com.gardenor.movieplayer;

import android.content.DialogInterface;

class VideoSurfaceCancelListener implements DialogInterface.OnCancelListener {
	final CWMoviePlayerVideoSurfaceView surfaceView;

	VideoSurfaceCancelListener(CWMoviePlayerVideoSurfaceView view) {
		this.surfaceView = view;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.surfaceView.handleDialogDismiss();
		this.surfaceView.dialogType = 0;
	}
}
