/*
 * Lowers the stored playback speed by 10, never below 50. It applies the new speed unless the
 * video is stopped, then shows and saves it.
 */
package com.gardenor.movieplayer;

import android.view.View;

class PlaybackSpeedDownClickListener implements View.OnClickListener {
	final CWMoviePlayerPlaybackView playbackView;

	PlaybackSpeedDownClickListener(CWMoviePlayerPlaybackView view) {
		this.playbackView = view;
	}

	@Override
	public void onClick(View view) {
		if ((this.playbackView.videoView.isPendingRestart() != true) && (this.playbackView.videoView.isSetupInProgress() != true)) {
			// An unset preference defaults to 100, giving 90; a stored 55 gives 45, which is
			// raised to 50.
			int speed = MovieUtils.getIntPreferenceFromString(this.playbackView.playbackActivity, "pref_key_playmode_speed", 100) - 10;
			if (speed < 50) {
				speed = 50;
			}

			if (!this.playbackView.videoView.isStopped()) {
				this.playbackView.videoView.setPlaybackSpeed(speed);
			}

			this.playbackView.setSpeedDisplay(speed);

			MovieUtils.putIntAsString(this.playbackView.playbackActivity, "pref_key_playmode_speed", speed);

			// Choosing a speed by hand turns off the automatic slow-speed preference.
			MovieUtils.putBooleanPreference(playbackView.playbackActivity, "com.gardenor.movieplayer.auto_slow_playspeed_enabled", false);
		}
	}
}
