package com.gardenor.movieplayer;

/**
 * While wasPlaying, with an active player and resumeOnSeek set, restarts message 2 every 33 ms. It then
 * pushes currentPosition to the controller.
 */
class PlaybackUpdateTask implements Runnable {
	final CWMoviePlayerPlaybackView playbackView;

	PlaybackUpdateTask(final CWMoviePlayerPlaybackView view) {
		playbackView = view;
	}

	public void run() {
		if (playbackView.wasPlaying
				&& playbackView.subtitleManager.isLoaded()
				&& playbackView.resumeOnSeek) {
			playbackView.sendDelayedMessage(2, 33);
		}
		if (playbackView.subtitleManager.isLoaded()) {
			playbackView.subtitleManager
					.seekTo(playbackView.currentPosition);
		}
	}
}
