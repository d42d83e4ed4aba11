/*
 * Repeat listener that turns each repeat callback into a forward seek, passing its third argument
 * and false to startForwardSeek.
 */
package com.gardenor.movieplayer;

import android.view.View;

/**
 * Starts a forward seek from the event payload. The view and data are ignored.
 */
class PlaybackForwardRepeatListener implements RepeatListener {
	final CWMoviePlayerPlaybackView playbackView;

	PlaybackForwardRepeatListener(final CWMoviePlayerPlaybackView view) {
		playbackView = view;
	}

	public void onRepeat(final View eventSource, final long eventData,
			final int eventPayload) {
		playbackView.startForwardSeek(eventPayload, false);
	}
}
