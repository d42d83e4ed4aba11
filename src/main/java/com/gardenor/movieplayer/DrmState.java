/*
 * Plain holder of one item's DRM flags and counters; the constructor and reset both set every
 * field back to zero, false or null, so a fresh state carries nothing over from the last item.
 */
package com.gardenor.movieplayer;

/**
 * DRM values of the current item, read from its metadata. licStatus below 0 is an error and 3
 * means a limited number of plays.
 */
class DrmState {
	int licStatus;
	int availCount;
	int limitTime;
	boolean replayEnabled;
	boolean avOutDisabled;
	boolean screenshotDisabled;
	boolean watermarkEnabled;
	boolean lmsEnabled;
	String watermark;

	DrmState(CWMoviePlayerVideoSurfaceView view) {
		reset();
	}

	void reset() {
		licStatus = 0;
		availCount = 0;
		limitTime = 0;
		replayEnabled = false;
		avOutDisabled = false;
		screenshotDisabled = false;
		watermarkEnabled = false;
		lmsEnabled = false;
		watermark = null;
	}
}
