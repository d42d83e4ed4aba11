/*
 * Raises the music stream volume in steps. Each run adds 2 up to fadeInMaxVolume and posts the
 * view's fadeInRunnable again after fadeInStepDelay. It stops, setting fadeInStatus to 2, once the
 * maximum is reached or the fade-in preference is off.
 */
package com.gardenor.movieplayer;

import android.media.AudioManager;
import android.util.Log;

class VolumeFadeInRunnable implements Runnable {
	final CWMoviePlayerVideoSurfaceView surfaceView;

	VolumeFadeInRunnable(CWMoviePlayerVideoSurfaceView view) {
		this.surfaceView = view;
	}

	@Override
	public void run() {
		int newVolume;
		if (MovieUtils.getBooleanPreference(this.surfaceView.context, "pref_key_sound_fadein_volume_enable", true)) {
			// Each step adds 2, capped at fadeInMaxVolume, e.g. from 5
			// with max 10: 7, 9, 10.
			int volume = this.surfaceView.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// A volume already at or above the maximum ends the fade without lowering it.
			if (volume < this.surfaceView.fadeInMaxVolume) {
				newVolume = volume + 2;
				if (newVolume > this.surfaceView.fadeInMaxVolume)
					newVolume = this.surfaceView.fadeInMaxVolume;
				// Flag 0 changes the volume without showing any volume UI.
				this.surfaceView.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
				Log.v("PB_Service", "startFadeInRunnable =>>(" + newVolume + "/" + this.surfaceView.fadeInMaxVolume + ")=miFadeInIntervalMs=" + this.surfaceView.fadeInStepDelay);
				this.surfaceView.mHandler.postDelayed(this.surfaceView.fadeInRunnable, this.surfaceView.fadeInStepDelay);
			} else {
				this.surfaceView.fadeInStatus = 2;
			}
		} else {
			// With the preference off, the fade ends at once and the volume is left unchanged.
			this.surfaceView.fadeInStatus = 2;
		}
	}
}
