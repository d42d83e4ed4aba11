/*
 * Reports the surface view's pending error code as a long toast, taking the message resource from
 * MovieUtils.getStringResIdForCode.
 */
package com.gardenor.movieplayer;

import android.widget.Toast;

class VideoSurfaceErrorToastRunnable implements Runnable {
	final CWMoviePlayerVideoSurfaceView surfaceView;

	VideoSurfaceErrorToastRunnable(CWMoviePlayerVideoSurfaceView view) {
		this.surfaceView = view;
	}

	@Override
	public void run() {
		// The toast shows for the pending error, then the code is cleared to 0 so it shows only
		// once.
		MovieUtils.showToastRes(MovieUtils.getStringResIdForCode(surfaceView.pendingErrorCode), Toast.LENGTH_LONG);
		surfaceView.pendingErrorCode = 0;
	}
}
