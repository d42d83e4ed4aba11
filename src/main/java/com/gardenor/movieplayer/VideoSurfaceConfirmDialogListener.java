package com.gardenor.movieplayer;

import android.content.DialogInterface;

class VideoSurfaceConfirmDialogListener implements DialogInterface.OnClickListener {
	final CWMoviePlayerVideoSurfaceView surfaceView;

	VideoSurfaceConfirmDialogListener(CWMoviePlayerVideoSurfaceView view) {
		this.surfaceView = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// BUTTON_POSITIVE replays from the start and shows the playing state. Any button clears
		// dialog and dialogType.
		switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.cancel();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				dialog.dismiss();
				// The context must be a CWMoviePlayerPlayback, or the cast below throws.
				surfaceView.replayFromStart();
				((CWMoviePlayerPlayback) this.surfaceView.context).playbackView.showPlayingState();
				break;
		}
		surfaceView.dialog = null;
		surfaceView.dialogType = 0;
	}
}
