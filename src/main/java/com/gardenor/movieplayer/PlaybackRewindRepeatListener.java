/*
 * Adapts the RepeatListener callback to startRewindSeek, so each repeat count (0, 1, 2... and -1
 * on release) starts a seek with false as the second argument.
 */
package com.gardenor.movieplayer;

import android.view.View;

/**
 * Starts a rewind seek from the event payload; the view and data are ignored.
 */
class PlaybackRewindRepeatListener implements RepeatListener {
	final CWMoviePlayerPlaybackView playbackView;

	PlaybackRewindRepeatListener(final CWMoviePlayerPlaybackView view) {
		playbackView = view;
	}

	public void onRepeat(final View view, final long eventData, final int eventPayload) {
		playbackView.startRewindSeek(eventPayload, false);
	}
}
