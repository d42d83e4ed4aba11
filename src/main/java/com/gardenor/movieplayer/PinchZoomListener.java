/*
 * Pinch-to-zoom handler for playback. While zoom is allowed, each scale step multiplies the
 * playback's zoomScale, shows the result as a percent and applies it as pan-and-scan. When the
 * gesture ends, that percent is stored in preferences. Zoom is allowed only when the output mode
 * is off, the multi-touch zoom preference (default true) is set, video is playing and the control
 * panel is hidden.
 */
package com.gardenor.movieplayer;

import android.view.ScaleGestureDetector;
import android.view.View;

class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	final CWMoviePlayerPlayback playback;

	PinchZoomListener(CWMoviePlayerPlayback playback) {
		this.playback = playback;
	}

	public boolean isZoomAllowed() {
		if (this.playback.videoView.isOutputModeOn())
			return false;

		return MovieUtils.getBooleanPreference(this.playback.context, "pref_key_screen_zoom_by_multi_touch_enable", true) 
				&& this.playback.videoView.isPlaying() && !this.playback.controlPanel.isShown();
	}

	public boolean onScale(ScaleGestureDetector detector) {
		float scaleFactor;
		// Returning true tells the detector the step is handled, so movement from a blocked step
		// doesn't build up into later steps.
		if (!isZoomAllowed())
			return true;

		scaleFactor = detector.getScaleFactor();

		// Each step's factor is clamped to 0.5–1.2 before it is applied, which limits how far one
		// step can jump.
		if (scaleFactor < 0.5F) {
			scaleFactor = 0.5F;
		} else if (scaleFactor > 1.2F) {
			scaleFactor = 1.2F;
		}

		// The accumulated scale is held within 0.5 to 1.5.
		this.playback.zoomScale *= scaleFactor;
		if (this.playback.zoomScale < 0.5F) {
			this.playback.zoomScale = 0.5F;
		} else if (this.playback.zoomScale > 1.5F) {
			this.playback.zoomScale = 1.5F;
		}
		// Rounds down to a multiple of 10: scale 1.27 gives 12, then 120 %.
		int realPercent = 10 * (int)(10.0F * this.playback.zoomScale);
		this.playback.aspectText.setText(realPercent + " %");
		this.playback.videoView.setPanScan(realPercent);

		return true;
	}

	public boolean onScaleBegin(ScaleGestureDetector detector) {
		detector.getScaleFactor();
		// Any pinch cancels a pending long-press action.
		this.playback.mHandler.removeCallbacks(this.playback.longPressRunnable);
		if (isZoomAllowed()) {
			this.playback.touchHandled = true;
			// Shows the stored percent, default 100, not the live scale.
			int realPercent = MovieUtils.getIntPreferenceFromString(this.playback.context, "pref_key_screen_pan_n_scan",100);
			this.playback.aspectText.setVisibility(View.VISIBLE);
			this.playback.aspectText.setText(realPercent + " %");
		}
		return true;
	}

	public void onScaleEnd(ScaleGestureDetector detector) {
		this.playback.mHandler.removeCallbacks(this.playback.longPressRunnable);
		if (isZoomAllowed()) {
			int percent = 10 * (int)(10.0F * this.playback.zoomScale);
			// Clamps the result to 50–150. Because zoomScale is already held within 0.5–1.5 this
			// rarely bites; for example, 1.5 gives 150.
			if (percent < 50) {
				percent = 50;
			} else if (percent > 150) {
				percent = 150;
			}

			this.playback.videoView.setPanScan(percent);
			MovieUtils.putIntAsString(this.playback.context, "pref_key_screen_pan_n_scan", percent);
			this.playback.aspectText.setVisibility(View.GONE);
		} // end zoom allowed if
	}
}
