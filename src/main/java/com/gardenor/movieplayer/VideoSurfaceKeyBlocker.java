/*
 * Dialog key listener that returns true for every key, so the dialog's own key handling, back
 * included, never runs.
 */
package com.gardenor.movieplayer;

import android.content.DialogInterface;
import android.view.KeyEvent;

class VideoSurfaceKeyBlocker implements DialogInterface.OnKeyListener {
	final CWMoviePlayerVideoSurfaceView surfaceView;

	VideoSurfaceKeyBlocker(CWMoviePlayerVideoSurfaceView view) {
		this.surfaceView = view;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return true;
	}
}
