/*
 * Click listener bound to one playback activity; each click forwards a single fixed play-state
 * action string to that activity's playback view.
 */
package com.gardenor.movieplayer;

import android.view.View;

class BrowseClickListener implements View.OnClickListener {
	final CWMoviePlayerPlayback playback;

	BrowseClickListener(CWMoviePlayerPlayback movie) {
		playback = movie;
	}

	/**
	 * Only broadcasts the DRM confirm play-end state; nothing else happens here.
	 */
	public void onClick(View view) {
		playback.playbackView.handlePlayStateAction("com.gardenor.movieplayer.PLAYSTATE_DRM_CONFIRM_PLAY_END_BROWSER");
	}
}
