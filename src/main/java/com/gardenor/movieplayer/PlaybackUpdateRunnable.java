package com.gardenor.movieplayer;

class PlaybackUpdateRunnable implements Runnable {
	final CWMoviePlayerPlayback playback;

	PlaybackUpdateRunnable(CWMoviePlayerPlayback playback) {
		this.playback = playback;
	}

	public void run() {
		// Each run cycles the aspect ratio once, so repeated posts repeat it.
		playback.cycleAspectRatio();
	}
}
