/*
 * Raises the stored playback speed by 10, up to 200. It applies the new speed unless the video is
 * stopped, then shows and saves it. Like the other controls, it does nothing while the video view
 * is restarting or setting up.
 */
package com.gardenor.movieplayer;

import android.view.View;
import android.widget.Toast;

class PlaybackSpeedUpClickListener implements View.OnClickListener {
	final CWMoviePlayerPlaybackView playbackView;

	PlaybackSpeedUpClickListener(CWMoviePlayerPlaybackView view) {
		this.playbackView = view;
	}

	@Override
	public void onClick(View view) {
		if ((this.playbackView.videoView.isPendingRestart() != true) && (this.playbackView.videoView.isSetupInProgress() != true)) {
			int speed = MovieUtils.getIntPreferenceFromString(this.playbackView.playbackActivity, "pref_key_playmode_speed", 100);
			// For example, 195 becomes 205 and is capped at 200.
			speed += 10;
			if (speed > 200) {
				speed = 200;
			}
			// High-resolution video is limited to normal speed
			if (VideoInfo.isHighResolution() && (speed > 100)) {
				// In this branch the player speed is not set, but the capped value of 100 is still
				// shown and saved below.
				MovieUtils.showToastRes(MovieUtils.getStringResIdForCode(1003), Toast.LENGTH_LONG);
				speed = 100;
			} else if (!this.playbackView.videoView.isStopped()) {
				this.playbackView.videoView.setPlaybackSpeed(speed);
			}
			this.playbackView.setSpeedDisplay(speed);
			MovieUtils.putIntAsString(this.playbackView.playbackActivity, "pref_key_playmode_speed", speed);
			MovieUtils.putBooleanPreference(playbackView.playbackActivity, "com.gardenor.movieplayer.auto_slow_playspeed_enabled", false);
		}
	}
}
