package com.gardenor.movieplayer;

class VideoSurfaceUpdateRunnable implements Runnable {
	final CWMoviePlayerVideoSurfaceView surfaceView;

	VideoSurfaceUpdateRunnable(CWMoviePlayerVideoSurfaceView view) {
		this.surfaceView = view;
	}

	@Override
	public void run() {
		// The return value of this check is ignored here.
		this.surfaceView.isMediaServerRunning();
	}
}
