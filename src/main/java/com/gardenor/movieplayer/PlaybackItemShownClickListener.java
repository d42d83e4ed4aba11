package com.gardenor.movieplayer;

import android.view.View;

/**
 * Starts a rewind seek from the event payload; the view and data are ignored.
 */
class PlaybackItemShownClickListener implements RepeatListener {
	final CWMoviePlayerPlaybackView playbackView;

	PlaybackItemShownClickListener(final CWMoviePlayerPlaybackView view) {
		playbackView = view;
	}

	public void onRepeat(final View view, final long eventData, final int eventPayload) {
		playbackView.startRewindSeek(eventPayload, false);
	}
}
