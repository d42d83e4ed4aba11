/*
 * Passes a click straight to the playback view's skipForward; the clicked view is not used.
 */
package com.gardenor.movieplayer;

import android.view.View;

class PlaybackSkipForwardClickListener implements View.OnClickListener {
	final CWMoviePlayerPlaybackView playbackView;

	PlaybackSkipForwardClickListener(CWMoviePlayerPlaybackView view) {
		playbackView = view;
	}

	@Override
	public void onClick(View view) {
		playbackView.skipForward();
	}
}
