/*
 * Slides the control panel in and the control bar out, swaps their visibility, and schedules the
 * panel to hide again. Unlike hiding, it runs without checking the video view's state.
 */
package com.gardenor.movieplayer;

import android.view.View;

class PlaybackShowControlsClickListener implements View.OnClickListener {
	final CWMoviePlayerPlaybackView playbackView;

	PlaybackShowControlsClickListener(CWMoviePlayerPlaybackView view) {
		this.playbackView = view;
	}

	@Override
	public void onClick(View view) {
		playbackView.controlsLayout.startAnimation(playbackView.slideInAnimation);
		playbackView.controlBar.startAnimation(playbackView.slideOutAnimation);
		playbackView.controlsLayout.setVisibility(View.VISIBLE);
		playbackView.controlBar.setVisibility(View.INVISIBLE);
		playbackView.playbackActivity.scheduleHideControls();
	}
}
