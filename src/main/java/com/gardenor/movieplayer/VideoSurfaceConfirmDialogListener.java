package com.gardenor.movieplayer;

import android.content.DialogInterface;

class VideoSurfaceConfirmDialogListener implements DialogInterface.OnClickListener {
	final CWMoviePlayerVideoSurfaceView surfaceView;

	VideoSurfaceConfirmDialogListener(CWMoviePlayerVideoSurfaceView view) {
		this.surfaceView = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// -1 replays from the start and shows the playing state, and -2 cancels. Any button clears
		// dialog and dialogType.
		switch (which) {
			case -2:
				dialog.cancel();
				break;
			case -1:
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
