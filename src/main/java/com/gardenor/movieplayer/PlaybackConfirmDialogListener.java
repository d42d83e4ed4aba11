/*
 * Handles the confirmation dialog's buttons: negative cancels it, positive dismisses it, resets
 * the playback view and opens the file browser.
 */
package com.gardenor.movieplayer;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class PlaybackConfirmDialogListener  implements OnClickListener {
	final CWMoviePlayerPlaybackView playbackView;

	PlaybackConfirmDialogListener(final CWMoviePlayerPlaybackView view) {
		playbackView = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_NEGATIVE:
			dialog.cancel();
			break;

		case DialogInterface.BUTTON_POSITIVE:
			dialog.dismiss();
			playbackView.resetPlaybackView();
			playbackView.playbackActivity.openFileBrowser();
			break;
	    }

		// Runs after any button, so the view's dialog and pending action are cleared however the
		// dialog closed.
		playbackView.drmDialog = null;
		playbackView.pendingDrmAction = null;
	}

}
