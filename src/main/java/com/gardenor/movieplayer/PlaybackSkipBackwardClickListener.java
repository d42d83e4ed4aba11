/*
 * Passes a click straight to the playback view's skipBackward; the clicked view is not used.
 */
package com.gardenor.movieplayer;

import android.view.View;

class PlaybackSkipBackwardClickListener implements View.OnClickListener {
	final CWMoviePlayerPlaybackView playbackView;

	PlaybackSkipBackwardClickListener(CWMoviePlayerPlaybackView view) {
		playbackView = view;
	}

	@Override
	public void onClick(View view) {
		playbackView.skipBackward();
	}
}
