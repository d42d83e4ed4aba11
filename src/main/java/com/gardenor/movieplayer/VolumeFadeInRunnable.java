package com.gardenor.movieplayer;

import android.util.Log;

class VolumeFadeInRunnable implements Runnable {
	final CWMoviePlayerVideoSurfaceView surfaceView;

	VolumeFadeInRunnable(CWMoviePlayerVideoSurfaceView view) {
		this.surfaceView = view;
	}

	/**
	 * One fade-in step. fadeInStatus 2 marks the fade as finished, or the preference as off.
	 */
	@Override
	public void run() {
		int newVolume;
		if (MovieUtils.getBooleanPreference(this.surfaceView.context, "pref_key_sound_fadein_volume_enable", true)) {
			// Stream 3 is STREAM_MUSIC. Each step adds 2, capped at fadeInMaxVolume, e.g. from 5
			// with max 10: 7, 9, 10.
			int volume = this.surfaceView.mAudioManager.getStreamVolume(3);
			if (volume < this.surfaceView.fadeInMaxVolume) {
				newVolume = volume + 2;
				if (newVolume > this.surfaceView.fadeInMaxVolume)
					newVolume = this.surfaceView.fadeInMaxVolume;
				this.surfaceView.mAudioManager.setStreamVolume(3, newVolume, 0);
				Log.v("PB_Service", "startFadeInRunnable =>>(" + newVolume + "/" + this.surfaceView.fadeInMaxVolume + ")=miFadeInIntervalMs=" + this.surfaceView.fadeInStepDelay);
				// The runnable reposts itself after fadeInStepDelay until the max is reached.
				this.surfaceView.mHandler.postDelayed(this.surfaceView.fadeInRunnable, this.surfaceView.fadeInStepDelay);
			} else {
				this.surfaceView.fadeInStatus = 2;
			}
		} else {
			this.surfaceView.fadeInStatus = 2;
		}
	}
}
