/*
 * Tracks the video surface's lifecycle on CWMoviePlayerVideoSurfaceView: creation stores the
 * holder and marks it ready, destruction clears readiness, and size changes are ignored.
 */
package com.gardenor.movieplayer;

import android.view.SurfaceHolder;

class SurfaceCallback implements SurfaceHolder.Callback {
	final CWMoviePlayerVideoSurfaceView surfaceView;

	SurfaceCallback(CWMoviePlayerVideoSurfaceView view) {
		this.surfaceView = view;
	}

	/**
	 * The only writer of surfaceHolder and surfaceReady; cleanUp waits for the new surface.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceView.surfaceHolder = holder;
		surfaceView.surfaceReady = true;
		surfaceView.cleaningUp = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The holder stays stored after destruction, so surfaceReady, not a null check on
		// surfaceHolder, tells whether the surface exists.
		surfaceView.surfaceReady = false;
	}
}
