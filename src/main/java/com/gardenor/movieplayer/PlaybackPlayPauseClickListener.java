/*
 * Forwards a click to the playback view's togglePlayPause, whichever view was clicked.
 */
package com.gardenor.movieplayer;

import android.view.View;

class PlaybackPlayPauseClickListener implements View.OnClickListener {
	final CWMoviePlayerPlaybackView playbackView;

	PlaybackPlayPauseClickListener(CWMoviePlayerPlaybackView view) {
		playbackView = view;
	}

	@Override
	public void onClick(View view) {
		playbackView.togglePlayPause();
	}
}
