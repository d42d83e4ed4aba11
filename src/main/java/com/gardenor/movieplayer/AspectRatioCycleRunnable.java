/*
 * Runnable that calls cycleAspectRatio on the playback activity it was built with, so the change
 * can be posted to a handler.
 */
package com.gardenor.movieplayer;

class AspectRatioCycleRunnable implements Runnable {
	final CWMoviePlayerPlayback playback;

	AspectRatioCycleRunnable(CWMoviePlayerPlayback playback) {
		this.playback = playback;
	}

	public void run() {
		// Each run cycles the aspect ratio once, so repeated posts repeat it.
		playback.cycleAspectRatio();
	}
}
