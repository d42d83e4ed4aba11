/*
 * Handles the A-B repeat button. Unless the video view is restarting or setting up, it steps the
 * stored repeat state, swaps the button image and sends the matching action to the playback view.
 * In both the playing and stopped cases it then restarts the hide timer for the controls.
 */
package com.gardenor.movieplayer;

import android.view.View;

class PlaybackAbRepeatClickListener implements View.OnClickListener {
	final CWMoviePlayerPlaybackView playbackView;

	PlaybackAbRepeatClickListener(CWMoviePlayerPlaybackView view) {
		playbackView = view;
	}

	@Override
	public void onClick(View view) {
		if ((playbackView.videoView.isPendingRestart() != true) && (playbackView.videoView.isSetupInProgress() != true)) {
			// When the video is stopped, the state is left alone, but the hide timer below is
			// still scheduled.
			if (playbackView.videoView.isStopped() != true) {
				// Cycles the A-B repeat state: off -> A set -> A-B set -> off
				switch (MovieUtils.getLastPosition()) {
					// A stored value other than 0, 1 or 2 matches no case, so only the hide timer
					// runs.
					case 0:
						MovieUtils.setLastPosition(1);
						playbackView.repeatModeButton.setImageResource(R.drawable.img_ab_loop_1);
						playbackView.handlePlayStateAction("com.gardenor.movieplayer.between_ab_set_a");
						break;
					case 1:
						MovieUtils.setLastPosition(2);
						playbackView.repeatModeButton.setImageResource(R.drawable.img_ab_loop_2);
						playbackView.handlePlayStateAction("com.gardenor.movieplayer.between_ab_set_ab");
						break;
					case 2:
						MovieUtils.setLastPosition(0);
						playbackView.repeatModeButton.setImageResource(R.drawable.img_ab_loop_0);
						playbackView.handlePlayStateAction("com.gardenor.movieplayer.between_ab_release");
						break;
				}
			}
			playbackView.playbackActivity.scheduleHideControls();
		}

	}
}
