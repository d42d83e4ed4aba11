package com.gardenor.movieplayer;

class VideoSurfaceResetRunnable implements Runnable {
	final CWMoviePlayerVideoSurfaceView surfaceView;

	VideoSurfaceResetRunnable(CWMoviePlayerVideoSurfaceView view) {
		this.surfaceView = view;
	}

	@Override
	public void run() {
		// The toast shows for the pending error, then the code is cleared to 0 so it shows only
		// once.
		MovieUtils.showToastRes(MovieUtils.getStringResIdForCode(surfaceView.pendingErrorCode), 1);
		surfaceView.pendingErrorCode = 0;
	}
}
