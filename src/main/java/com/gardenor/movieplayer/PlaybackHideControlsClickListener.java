/*
 * Hides the control panel and shows the compact control bar with fade animations, unless the video
 * view is restarting or setting up.
 */
package com.gardenor.movieplayer;

import android.view.View;

class PlaybackHideControlsClickListener implements View.OnClickListener {
	final CWMoviePlayerPlaybackView playbackView;

	PlaybackHideControlsClickListener(CWMoviePlayerPlaybackView view) {
		this.playbackView = view;
	}


	@Override
	public void onClick(View view) {
		if ((playbackView.videoView.isPendingRestart() != true) && (playbackView.videoView.isSetupInProgress() != true)) {
			// The pending auto-hide is cancelled first, since the panel is being hidden right
			// away.
			playbackView.playbackActivity.cancelHideControls();
			playbackView.controlsLayout.startAnimation(playbackView.fadeOutAnimation);
			playbackView.controlBar.startAnimation(playbackView.fadeInAnimation);
			playbackView.controlsLayout.setVisibility(View.INVISIBLE);
			playbackView.controlBar.setVisibility(View.VISIBLE);
		}
	}
}
