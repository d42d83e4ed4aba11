/*
 * Reruns the surface view's media-server check; any effect comes from isMediaServerRunning itself.
 */
package com.gardenor.movieplayer;

class VideoSurfaceRetryRunnable implements Runnable {
	final CWMoviePlayerVideoSurfaceView surfaceView;

	VideoSurfaceRetryRunnable(CWMoviePlayerVideoSurfaceView view) {
		this.surfaceView = view;
	}

	@Override
	public void run() {
		// The return value of this check is ignored here.
		this.surfaceView.isMediaServerRunning();
	}
}
